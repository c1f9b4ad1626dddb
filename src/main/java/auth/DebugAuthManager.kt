/*
 * Wraps a real AuthManagerApi and lays a mocked LoginState from ConsentStateProvider over it. A
 * single MutableStateFlow of UserAccessData is created lazily from the current mocked state and
 * the real flow's value. Two coroutines started in init rebuild it, one when the real access data
 * changes and one when the mocked login state changes. Each rebuild passes both inputs through
 * per-field helpers, which return fixed values for some mocked states and otherwise fall back to
 * the real data. Login, logout, refresh and auth-response handling reach the real manager only in
 * REAL_STATE; in any other state they just log.
 */
package auth

import android.content.Intent
import auth2.ActivityFunctions
import auth2.AuthManagerApi
import consentstate.ConsentStateProvider
import consentstate.LoginState
import consentstate.LoginState.*
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import okhttp3.RequestBody

/*
 * An implementation of AuthManager for debug builds that renders the mocked login state
 * over the real auth-solution.
 * */
class DebugAuthManager(private val realAuthManager: AuthManagerApi) : AuthManagerApi {

    /**
     * Returns the combined flow; whichever comes first, this call or a collector in init, creates
     * it.
     */
    override fun getUserAccessDataFlow(): StateFlow<UserAccessData> = accessData

    /**
     * Kotlin's lazy is synchronized by default, so the initial value is computed once even if the
     * getter and a collector coroutine reach it at the same time.
     */
    private val accessDataFlow = lazy {
        MutableStateFlow(
            buildAccessData(
                mockedLoginState = ConsentStateProvider.loginStateFlow.value,
                realUserAccessData = realAuthManager.getUserAccessDataFlow().value
            )
        )
    }
    private val accessData: MutableStateFlow<UserAccessData>
        get() = accessDataFlow.value

    /**
     * Makes reading both sources and writing the result one step per rebuild across the two
     * collectors. It is declared above init, so it is already assigned when the coroutines start.
     */
    private val accessLock = Any()

    /**
     * Arguments are positional, so their order must match UserAccessData's constructor. For
     * example, mocked IP_ACCESS gives isLoggedIn false and hasAccess, hasAccessLight and
     * hasIpAccess true, while ad-free, reading-list, gift and device-limit values come from the
     * real data.
     */
    private fun buildAccessData(mockedLoginState: LoginState, realUserAccessData: UserAccessData?): UserAccessData =
        UserAccessData(
            isWaitingForAccessData(mockedLoginState, realUserAccessData),
            isLoggedIn(mockedLoginState, realUserAccessData),
            hasAccess(mockedLoginState, realUserAccessData),
            hasAccessLight(mockedLoginState, realUserAccessData),
            getNameOfUser(mockedLoginState, realUserAccessData),
            getEmail(mockedLoginState, realUserAccessData),
            hasAdFreeAccess(mockedLoginState, realUserAccessData),
            hasDeviceLimitReached(mockedLoginState, realUserAccessData),
            hasIpAccess(mockedLoginState, realUserAccessData),
            hasReadingListAccess(mockedLoginState, realUserAccessData),
            hasGiftAccess(mockedLoginState, realUserAccessData),
            getSsoId(mockedLoginState, realUserAccessData)
        )

    /**
     * Always delegates, whatever the mocked state.
     */
    override suspend fun fetchUserData(): RequestBody? = realAuthManager.fetchUserData()

    /**
     * Only REAL_STATE reaches the real manager; every mocked state logs and returns without
     * starting a login.
     */
    override suspend fun login(neededActivityFunctionsReference: WeakReference<ActivityFunctions>) {
        when (ConsentStateProvider.loginState) {
            LoginState.REAL_STATE -> realAuthManager.login(neededActivityFunctionsReference)
            else -> JPLog.logInfoWithTag(
                LogTag.getTag(),
                "Login called on mocked JpAuthManager, " + "nothing will happen"
            )
        }
    }

    override suspend fun refresh() {
        when (ConsentStateProvider.loginState) {
            LoginState.REAL_STATE -> realAuthManager.refresh()
            else -> JPLog.logInfoWithTag(
                LogTag.getTag(),
                "Refresh accessRights called on mocked JpAuthManager, " + "nothing will happen"
            )
        }
    }

    /**
     * Uses the same gating as login, so a mocked session never triggers a real logout.
     */
    override suspend fun logout(neededActivityFunctionsReference: WeakReference<ActivityFunctions>) {
        when (ConsentStateProvider.loginState) {
            LoginState.REAL_STATE -> realAuthManager.logout(neededActivityFunctionsReference)
            else -> JPLog.logInfoWithTag(
                LogTag.getTag(),
                "Logout called on mocked JpAuthManager, " + "nothing will happen"
            )
        }
    }

    /**
     * Reads loginStateFlow.value rather than loginState; in mocked states it returns a fixed
     * message instead of a client id.
     */
    override fun getClientId(): String =
        when (ConsentStateProvider.loginStateFlow.value) {
            LoginState.REAL_STATE -> realAuthManager.getClientId()
            else -> "No userinfo: JpAuthManager is in mocked state"
        }

    /**
     * An auth response that arrives while mocked is dropped, not passed on.
     */
    override suspend fun handleAuthResponse(data: Intent?) {
        when (ConsentStateProvider.loginState) {
            LoginState.REAL_STATE -> realAuthManager.handleAuthResponse(data)
            else -> JPLog.logInfoWithTag(
                LogTag.getTag(),
                "handleAuthorizationResponse accessRights called on mocked JpAuthManager, " + "nothing will happen"
            )
        }
    }

    // Rebuilds the access data whenever the real data or the mocked login state changes.
    init {
        // The emitted value is ignored: the lambda rereads the real flow's current value and the
        // mocked state under the lock, so both inputs are taken together.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            realAuthManager.getUserAccessDataFlow().collect { _ ->
                synchronized(accessLock) {
                    accessData.value = buildAccessData(
                        mockedLoginState = ConsentStateProvider.loginState,
                        realUserAccessData = realAuthManager.getUserAccessDataFlow().value
                    )
                }
            }
        }

        // Rebuilds when the mocked login state changes. Because a StateFlow emits its current
        // value when collection starts, this also performs one rebuild right away.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            ConsentStateProvider.loginStateFlow.collect { _ ->
                synchronized(accessLock) {
                    val data = buildAccessData(
                        mockedLoginState = ConsentStateProvider.loginStateFlow.value,
                        realUserAccessData = realAuthManager.getUserAccessDataFlow().value
                    )
                    accessData.value = data
                }
            }
        }
    }

    /**
     * Null real data counts as logged out through the == true check. For example, mocked LOGGED_IN
     * returns true whatever the real session is.
     */
    private fun isLoggedIn(mockedLoginState: LoginState, realUserAccessData: UserAccessData?): Boolean {
        return when (mockedLoginState) {
            SUBSCRIBER_ACCESS, SUBSCRIBER_DEVICE_LIMIT_REACHED, LOGGED_IN -> true
            LOGGED_OUT, IP_ACCESS -> false
            else -> realUserAccessData?.isLoggedIn == true
        }
    }

    private fun hasAdFreeAccess(
        mockedLoginState: LoginState,
        realUserAccessData: UserAccessData?
    ): Boolean = when (mockedLoginState) {
        AD_FREE_ACCESS -> true
        else -> realUserAccessData?.hasAdFreeAccess ?: false
    }

    private fun hasGiftAccess(
        mockedLoginState: LoginState,
        realUserAccessData: UserAccessData?
    ): Boolean = when (mockedLoginState) {
        GIFT_ACCESS -> true
        else -> realUserAccessData?.hasGiftAccess ?: false
    }

    private fun hasReadingListAccess(
        mockedLoginState: LoginState,
        realUserAccessData: UserAccessData?
    ): Boolean = when (mockedLoginState) {
        READING_LIST_ACCESS -> true
        else -> realUserAccessData?.hasReadingListAccess ?: false
    }

    /**
     * SUBSCRIBER_ACCESS forces false even when the real data reports that the limit was reached.
     */
    private fun hasDeviceLimitReached(
        mockedLoginState: LoginState,
        realUserAccessData: UserAccessData?
    ): Boolean =
        when (mockedLoginState) {
            SUBSCRIBER_DEVICE_LIMIT_REACHED -> true
            SUBSCRIBER_ACCESS -> false
            else -> realUserAccessData?.hasDeviceLimitBeenReached ?: false
        }

    /**
     * SUBSCRIBER_ACCESS_LIGHT gets false here but true from hasAccessLight, so it models light
     * access without full access.
     */
    private fun hasAccess(mockedLoginState: LoginState, realUserAccessData: UserAccessData?): Boolean {
        return when (mockedLoginState) {
            SUBSCRIBER_ACCESS, SUBSCRIBER_DEVICE_LIMIT_REACHED, IP_ACCESS -> true
            SUBSCRIBER_ACCESS_LIGHT, LOGGED_IN, LOGGED_OUT -> false
            else -> realUserAccessData?.grantAccess ?: false
        }
    }

    private fun hasIpAccess(mockedLoginState: LoginState, realUserAccessData: UserAccessData?): Boolean =
        when (mockedLoginState) {
            IP_ACCESS -> true
            else -> realUserAccessData?.hasIPAccess ?: false
        }

    private fun hasAccessLight(mockedLoginState: LoginState, realUserAccessData: UserAccessData?): Boolean {
        return when (mockedLoginState) {
            SUBSCRIBER_ACCESS, SUBSCRIBER_ACCESS_LIGHT, SUBSCRIBER_DEVICE_LIMIT_REACHED, IP_ACCESS -> true
            LOGGED_IN, LOGGED_OUT -> false
            else -> realUserAccessData?.grantAccessLight ?: false
        }
    }

    /**
     * Any mocked state hides the email by returning null.
     */
    private fun getEmail(mockedLoginState: LoginState, realUserAccessData: UserAccessData?): String? =
        when (mockedLoginState) {
            REAL_STATE -> {
                realUserAccessData?.emailOfUser
            }
            else -> null
        }

    /**
     * Mocked states get a fixed display name, while REAL_STATE can still yield null.
     */
    private fun getNameOfUser(mockedLoginState: LoginState, realUserAccessData: UserAccessData?): String? =
        when (mockedLoginState) {
            REAL_STATE -> {
                realUserAccessData?.nameOfUser
            }
            else -> "Mocked test user"
        }

    /**
     * Mocked states never report waiting, so consumers do not wait on real data while a mock is
     * active.
     */
    private fun isWaitingForAccessData(mockedLoginState: LoginState, realUserAccessData: UserAccessData?): Boolean =
        when (mockedLoginState) {
            REAL_STATE -> {
                realUserAccessData?.waitingForAccessDataGettingUpdated ?: false
            }
            else -> false
        }

    /**
     * Never returns null: marker strings stand in for both a missing real id and every mocked
     * state.
     */
    private fun getSsoId(mockedLoginState: LoginState, realUserAccessData: UserAccessData?): String? =
        when (mockedLoginState) {
            REAL_STATE -> {
                realUserAccessData?.ssoId ?: "SSO FROM USER LIVE DATA IS NULL"
            }
            else -> "SSO FROM FAKED LOGIN MANAGER"
        }
}
