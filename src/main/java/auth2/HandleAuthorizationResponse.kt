/*
 * Reports an authorization failure or a missing response, then refreshes in either case.
 */
package auth2

import dk.jp.common.JPLog
import net.openid.appauth.AuthorizationException

internal suspend fun OpenIdConnectAuthManagerCommon.handleAuthorizationResponseBody(
    authorizationException: AuthorizationException?
) {
    // Null means no response arrived; that case is logged to crashlytics instead.
    if (authorizationException != null)
        authorizationException.handleException()
    else
        JPLog.logThrowable(
            crashlytics,
            tag = TAG,
            throwable = Exception("E/$TAG: AuthorizationService: Got no response").fillInStackTrace()
        )
    refresh()
}
