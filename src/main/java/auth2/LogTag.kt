package auth2

/**
 * The log tag shared by the auth manager's helper functions in this package.
 */
internal const val TAG = "OAuthAuthManagerCommon"
