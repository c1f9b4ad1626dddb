/*
 * A callable object that sends any non-null throwable to the auth manager's crashlytics under TAG;
 * null is ignored.
 */
package auth2

import dk.jp.common.JPLog

private class RefreshAccessRightsErrorLogger(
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
