/*
 * Deletes the user session through accessManagementState, suspending until that call returns.
 */
package auth2

internal suspend fun OpenIdConnectAuthManagerCommon.logoutSessionClearBody() {
    accessManagementState.deleteUserSession()
}
