package auth2

internal suspend fun OpenIdConnectAuthManagerCommon.initFetchDataBody() {
    // This init step runs only the logout sequence and nothing else.
    callDoLogout()
}
