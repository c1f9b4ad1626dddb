package consentstate

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The debug menu's mocked states: which consent the mock grants and which login state the debug
 * auth manager reports. REAL_STATE hands both to the real implementations. Kept for the process.
 */
object ConsentStateProvider {
    @Volatile
    private var consentMode = ConsentMode.REAL_STATE

    @Volatile
    private var consentEnabled = false

    val loginStateFlow = MutableStateFlow(LoginState.REAL_STATE)

    val loginState: LoginState get() = loginStateFlow.value

    fun getConsentMode(): ConsentMode = consentMode

    fun setConsentMode(mode: ConsentMode) {
        consentMode = mode
    }

    fun isConsentEnabled(): Boolean = consentEnabled

    fun setConsentEnabled(enabled: Boolean) {
        consentEnabled = enabled
    }
}

enum class ConsentMode {
    REAL_STATE, CONSENT_DEPENDENT_BANNER_ADS, EXTERNAL_WEB_CONTENT, FIREBASE_ANALYTICS, FIREBASE_PERFORMANCE, GEMIUS, SNOWPLOW
}

enum class LoginState {
    REAL_STATE, LOGGED_OUT, LOGGED_IN, SUBSCRIBER_ACCESS, SUBSCRIBER_ACCESS_LIGHT, SUBSCRIBER_DEVICE_LIMIT_REACHED, IP_ACCESS,
    AD_FREE_ACCESS, GIFT_ACCESS, READING_LIST_ACCESS
}
