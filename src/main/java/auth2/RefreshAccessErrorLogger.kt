/*
 * Wraps an auth manager as a function that logs a non-null throwable to its crashlytics instance
 * under TAG.
 */
package auth2

import dk.jp.common.JPLog

private class RefreshAccessErrorLogger(
    private val authManager: OpenIdConnectAuthManagerCommon
): (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        e?.let {
            JPLog.logThrowable(
                authManager.crashlytics,
                tag = TAG,
                throwable = it
            )
        }
    }
}
