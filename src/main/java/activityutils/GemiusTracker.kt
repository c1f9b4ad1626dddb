/*
 * Sets up the Gemius audience SDK and sends full page-view events. The constructor configures the
 * SDK only when a script identifier is present and then asks the SDK for its user agent.
 * configureSdk applies the hit host, the identifier and the cookie preference, and runs again
 * whenever enableGemiusCookies is assigned. Page views are sent only while SDK logging is on and
 * the user is logged in, and failures are logged to Crashlytics instead of thrown.
 */
package activityutils

import android.content.Context
import auth2.ApplicationFunctions
import com.gemius.sdk.Config
import com.gemius.sdk.audience.AudienceConfig
import com.gemius.sdk.audience.AudienceEvent
import com.gemius.sdk.audience.BaseEvent
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.common.JPLog
import config.AppConfig
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class GemiusTracker(private val deviceInformationInterface: ApplicationFunctions) {
    // Track the latest Gemius User Agent for this instance.
    private var gemiusUserAgent: String? = null
    /**
     * Starts false, so until the preference is set, configureSdk turns user tracking off and
     * clears tracking cookies.
     */
    private val cookiesDelegate = GemiusCookiesObserver(false)
    var enableGemiusCookies by cookiesDelegate

    init {
        try {
            val trackingEnabled = isTrackingAllowed()

            // The Gemius script identifier is blank, so the SDK is only set up when one is configured.
            "".nullIfBlank()?.let {
                Config.setAppInfo(JpApplication.Companion.appContext.packageName, "5.3.3")

                // sendPageView checks this logging flag, so it gates every page view.
                Config.setLoggingEnabled(trackingEnabled)

                configureSdk()

                // getGemiusUserAgent returns null until this callback delivers a non-null agent; a
                // null agent keeps the earlier value.
                Config.getSdkUserAgent(JpApplication.Companion.appContext) { userAgent ->
                    if (userAgent != null) {
                        gemiusUserAgent = userAgent
                    }
                }
            } ?: run {
                // No script identifier provided; disable logging entirely.
                Config.setLoggingEnabled(false)
            }
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, TAG, e)
        }
    }

    fun isTrackingAllowed(): Boolean {
        // Tracking needs both the build-config flag and a non-blank identifier check to pass.
        return AppConfig.gemiusTrackingEnabledForProductionBuilds && "".isNotBlank()
    }

    fun getGemiusUserAgent(): String? {
        return gemiusUserAgent ?: null
    }

    fun configureSdk() {
        val apiKey = "".nullIfBlank()
        if (apiKey != null) {
            val audience = AudienceConfig.getSingleton()
            audience.setHitCollectorHost("https://gadk.hit.gemius.pl")
            audience.setScriptIdentifier(apiKey)

            try {
                // Apply the latest cookie preference.
                Config.setUserTrackingEnabled(enableGemiusCookies)
                // Turning cookies off also clears cookies already stored, not just future ones.
                if (!enableGemiusCookies) {
                    Config.clearTrackingCookies(JpApplication.Companion.appContext)
                }
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, TAG, e)
            }
        }
    }

    fun sendPageView(applicationContext: Context) {
        try {
            // Logged-out users never produce page views, even when logging is on.
            if (Config.isLoggingEnabled() && deviceInformationInterface.isLoggedIn()) {
                val event = AudienceEvent(applicationContext)
                event.setEventType(BaseEvent.EventType.FULL_PAGEVIEW)
                event.sendEvent()
            }
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, TAG, e)
        }
    }

    /**
     * ObservableProperty calls afterChange on every assignment, even one that repeats the current
     * value, so each write reconfigures the SDK.
     */
    private inner class GemiusCookiesObserver(
        initialValue: Boolean
    ) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // Reconfigure the SDK when the cookie preference changes.
            configureSdk()
        }
    }
}
