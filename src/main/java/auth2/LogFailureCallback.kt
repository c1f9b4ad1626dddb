/*
 * Failure callback that logs a non-null throwable through the owner's crashlytics under a fixed
 * tag; a null throwable does nothing.
 */
package auth2

import dk.jp.common.JPLog

internal class LogFailureCallback(private val owner: OpenIdConnectAuthManagerCommon) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        throwable?.let {
            JPLog.logThrowable(owner.crashlytics,
                "OAuthAuthManagerCommon", it)
        }
    }

}
