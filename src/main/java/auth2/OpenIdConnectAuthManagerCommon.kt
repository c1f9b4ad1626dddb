package auth2

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import dk.jp.common.SecureDnsHttpClient
import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.closeQuietly

class OpenIdConnectAuthManagerCommon {
    private suspend fun logoutRequest(request: Request) {
        var rs: Response? = null
        try {
            rs = SecureDnsHttpClient.httpClient().newCall(request).execute()
            // Only a 200 clears the local auth state and user info. Any other status keeps the
            // session and refreshes access rights instead.
            if (rs.code == 200) {
                getAuthStateManager().clearAuthState()
                getUserInfoStore().clearUserInfo()
                handleLogout()
            } else {
                refreshAccessRights()
            }
        } catch (ex: Exception) {
            JPLog.logThrowable(crashlytics, TAG, ex)
        } finally {
            // rs stays null when execute() throws, so only a received response is closed.
            rs?.let { it.closeQuietly() }
        }
    }

    private suspend fun endSessionFallback() {
        var logoutSuccess = false
        if (configurationUri != null) {
            // Auth state is cleared before the activity check. If the activity is gone, the
            // session is dropped locally but handleLogout() is not called and the error below is
            // logged.
            getAuthStateManager().clearAuthState()
            val activity = activityReference?.get()
            if (activity != null) {
                browserCallback?.let { activity.openUri(it, configurationUri) }
                handleLogout()
                logoutSuccess = true
            }
        }

        // Reached when configurationUri is null or no activity is available.
        if (!logoutSuccess) {
            val ex = Exception("E/$TAG: Both endSessionUrl and logoutUri are null").fillInStackTrace()
            JPLog.logThrowable(crashlytics, TAG, ex)
        }
    }

    private suspend fun accessManagementBody(cont: CancellableContinuation<RequestBody?>) {
        val tokens = getFreshTokensWithTimeout()
        // A timeout or failed refresh resumes with a null body rather than throwing.
        cont.resume(tokens?.let { getAccessManagementState().buildRequestBody(it) })
    }

    private val accessManagementError: (Throwable?) -> Unit = { error ->
        if (error != null) {
            JPLog.logThrowable(crashlytics, TAG, error)
        }
    }

    private suspend fun freshTokens(cont: CancellableContinuation<Tokens?>) {
        JPLog.logDebug("ACCESS_MANAGEMENT_LOG", "getFreshTokens() initiating.")
        // Connectivity is read once, before the refresh, so failures are reported only if the
        // device was online when the refresh started.
        val isOnline = NetworkConnectivityMonitor.isConnected()

        getAuthStateManager().getAuthState().performActionWithFreshTokens(
            getAuthServiceOf(),
            object : AuthState.AuthStateAction {
                override fun execute(accessToken: String?, idToken: String?, authEx: AuthorizationException?) {
                    JPLog.logDebug("ACCESS_MANAGEMENT_LOG", "performActionWithFreshTokens(authorizationService) authorizationException: $authEx.")
                    if (authEx != null) {
                        if (isOnline) {
                            JPLog.logThrowable(crashlytics, TAG, authEx)
                        }
                        when (authEx.code) {
                            // The logout is launched separately, so the continuation below still
                            // resumes with null.
                            2002 -> scope.launch(Dispatchers.Main) { freshTokensRetry() }
                        }
                        JPLog.logDebug("ACCESS_MANAGEMENT_LOG", "performActionWithFreshTokens(authorizationService) exception: $authEx resume.")
                        cont.resume(null)
                    } else {
                        // Either token may be null even when there is no error.
                        JPLog.logDebug("ACCESS_MANAGEMENT_LOG", "performActionWithFreshTokens(authorizationService) idToken present: ${idToken != null}, accessToken present: ${accessToken != null} resume.")
                        cont.resume(
                            Tokens(idToken, accessToken),
                        )
                    }
                }
            },
        )
    }

    private suspend fun freshTokensRetry() {
        callDoLogout()
    }

    private suspend fun freshTokensTimeout(cont: CancellableContinuation<Tokens?>) {
        // A timeout and a thrown exception both resume with null.
        val result: Tokens? = withTimeoutOrNull(getTimeout()) {
            try {
                getFreshTokens()
            } catch (error: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, TAG, error, "")
                null
            }
        }
        cont.resume(result)
    }

    private val freshTokensErrorHandler: (Throwable?) -> Unit = { error ->
        if (error != null) {
            JPLog.logThrowable(crashlytics, TAG, error)
        }
    }

    private val freshTokensTimeoutErrorHandler: (Throwable?) -> Unit = { error ->
        if (error != null) {
            JPLog.logThrowable(crashlytics, TAG, error)
        }
    }

    private suspend fun authorizationResponse() {
        checkConnectionAndRefresh()
    }
}
