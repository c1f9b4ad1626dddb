package auth2

internal fun OpenIdConnectAuthManagerCommon.applyInitStateBody(watchDeviceLimitReached: Boolean) {
    // The explicit this is needed because the parameter shadows the property name.
    this.watchDeviceLimitReached = watchDeviceLimitReached
}
