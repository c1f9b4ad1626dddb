/*
 * Gets a Firebase ID token for the current user, signing in anonymously if needed, and reports
 * failure as null rather than an exception. getFirebaseIdToken runs getTokenOrSignIn under a
 * 10-second limit, which tries a cached token, a forced refresh, anonymous sign-in, and finally a
 * forced refresh without the validity check. fetchValidIdToken wraps fetchIdToken and keeps only
 * tokens that pass isTokenValid's expiry and not-before checks. Each suspending step launches an
 * IO coroutine that resumes a cancellable continuation, and every failure is logged to Crashlytics
 * through JPLog.
 */
package app.auth

import com.auth0.android.jwt.JWT
import com.google.firebase.auth.ktx.auth
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Date
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.seconds

class FirebaseAuthHelper {

    private val TAG = FirebaseAuthHelper::class.java.simpleName
    private val crashlytics = Firebase.crashlytics

    private val tokenTimeout = 10.0.seconds
    private val retryTimeout = 5.0.seconds
    companion object {
        @Volatile private var instance: FirebaseAuthHelper? = null
        fun getInstance(): FirebaseAuthHelper = instance ?: synchronized(this) {
            instance ?: FirebaseAuthHelper().also { instance = it }
        }
    }
    suspend fun getFirebaseIdToken(): String? = coroutineScope {
        suspendCancellableCoroutine<String?> { continuation ->
            launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                JPLog.logThrowable(crashlytics, TAG, e, "")
                // Resuming with null here keeps the caller from staying suspended when the
                // launched block fails with an exception that nothing caught.
                continuation.resume(null)
            }) {
                val result = try {
                    // First attempt with timeout
                    withTimeoutOrNull(tokenTimeout) {
                        // A timeout makes withTimeoutOrNull return null, which is resumed
                        // directly; the retry below runs only when this attempt throws.
                        getTokenOrSignIn()
                    }
                } catch (e: Exception) {
                    JPLog.logThrowable(crashlytics, TAG, e)

                    // Retry with timeout
                    try {
                        // The retry gets a shorter 5-second limit and only reads the current
                        // user's token with the validity check, with no refresh and no sign-in.
                        withTimeoutOrNull(retryTimeout) {
                            fetchValidIdToken(forceRefresh = false)
                        }
                    } catch (retryException: Exception) {
                        JPLog.logThrowable(crashlytics, TAG, retryException, "")
                        null
                    }
                }
                continuation.resume(result)
            }
            continuation.invokeOnCancellation { e ->
                if (e != null) {
                    JPLog.logThrowable(crashlytics, TAG, e, "")
                }
            }
        }
    }


    private suspend fun getTokenOrSignIn(): String? {
        // 1) Try cached token
        fetchValidIdToken(false)?.let { return it }
        // 2) If cache is bad, try force refresh
        fetchValidIdToken(true)?.let { return it }
        // 3) Still nothing: sign in anonymously and read the token again
        val signedIn = try {
            // A failed sign-in is logged and treated as null, so the method falls through to the
            // last-resort read.
            Firebase.auth.signInAnonymously().await()
        } catch (e: Exception) {
            JPLog.logThrowable(crashlytics, TAG, e, "")
            null
        }
        if (signedIn != null) {
            // After sign-in the current user is the new anonymous user, so the normal validated
            // read is tried before the last resort.
            fetchValidIdToken(false)?.let { return it }
        }
        // Last resort: force-refreshed token without the validity check
        return fetchIdToken(forceRefresh = true)
    }

    /**
     * Returns the current user's ID token, or null when there is no current user,
     * the lookup fails or the token is blank.
     */
    private suspend fun fetchIdToken(forceRefresh: Boolean): String? = coroutineScope {
        suspendCancellableCoroutine<String?> { continuation ->
            launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                JPLog.logThrowable(crashlytics, TAG, e, "")
                continuation.resume(null)
            }) {
                val token = try {
                    Firebase.auth.currentUser?.getIdToken(forceRefresh)?.await()?.token
                } catch (e: Exception) {
                    JPLog.logThrowable(crashlytics, TAG, e, "")
                    null
                }
                // Blank tokens become null, so callers need only one null check.
                continuation.resume(if (!token.isNullOrBlank()) token else null)
            }
            continuation.invokeOnCancellation { e ->
                if (e != null) {
                    JPLog.logThrowable(crashlytics, TAG, e, "")
                }
            }
        }
    }

    private suspend fun fetchValidIdToken(forceRefresh: Boolean): String? = coroutineScope {
        suspendCancellableCoroutine<String?> { continuation ->
            launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
                JPLog.logThrowable(crashlytics, TAG, e, "")
                continuation.resume(null)
            }) {
                val token = fetchIdToken(forceRefresh)
                // A token that fails the validity check becomes null, which makes getTokenOrSignIn
                // move on to its next step.
                continuation.resume(if (token != null && isTokenValid(token)) token else null)
            }
            continuation.invokeOnCancellation { e ->
                if (e != null) {
                    JPLog.logThrowable(crashlytics, TAG, e, "")
                }
            }
        }
    }

    // A token counts as valid when it expires more than 20 seconds from now and is already active.
    private fun isTokenValid(token: String): Boolean {
        return try {
            val now = Date(System.currentTimeMillis())
            val twentySecondsFromNow = Date(now.time + 20_000)
            val jwt = JWT(token)
            val exp = jwt.expiresAt // expiration claim
            val nbf = jwt.notBefore // not-before claim (optional)
            // With now at 1,000,000 ms the threshold is 1,020,000; an exp of 1,015,000 fails and
            // 1,030,000 passes. A missing exp or nbf claim does not count against the token.
            val isValid = (exp == null || exp.after(twentySecondsFromNow)) && (nbf == null || nbf.before(now))
            if (!isValid) {
                val crashlytics = Firebase.crashlytics
                crashlytics.setCustomKey("currentTimeMillis", now.time)
                jwt.expiresAt?.time?.let { crashlytics.setCustomKey("expiresAt", it) }
                jwt.notBefore?.time?.let { crashlytics.setCustomKey("notBefore", it) }
                // The exception is created only to carry a stack trace for the report and is never
                // thrown; the custom keys set above show how now compared with the token's exp and
                // nbf.
                JPLog.logThrowable(crashlytics, TAG, IllegalStateException().fillInStackTrace())
            }
            isValid
        } catch (e: Exception) {
            JPLog.logThrowable(crashlytics, TAG, e, "")
            // A token that fails to decode ends up here and counts as invalid.
            false
        }
    }
}
