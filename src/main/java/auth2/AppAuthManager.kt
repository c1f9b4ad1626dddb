/*
 * Supplies the AppAuth-specific hooks that OpenIdConnectAuthManagerCommon declares. Each time an
 * authorization request is built, it creates a fresh AuthorizationService and a Custom Tabs intent
 * restricted to a single browser package. The configuration falls back to AppAuth's default.
 */
package auth2

import android.content.Context

import app.auth.FirebaseAuthHelper

import config.OpenIdConnectConfig

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService

import serialization.ApiResponse

class AppAuthManager(
    applicationContext: Context,
    serializationInterface: ApiResponse,
    firebaseAuthHelper: FirebaseAuthHelper,
    openIdConnectAuthManagerConfiguration: OpenIdConnectConfig,
    neededApplicationFunctions: ApplicationFunctions
) : OpenIdConnectAuthManagerCommon(
    applicationContext,
    serializationInterface,
    firebaseAuthHelper,
    openIdConnectAuthManagerConfiguration,
    neededApplicationFunctions
) {

    /**
     * Holds the service from the latest request so it can be disposed before the next one replaces
     * it. It is null until the first request is built.
     */
    private var authorizationService: AuthorizationService? = null

    init {
        // Runs after the superclass constructor, so the parent's fields are already set when
        // runOnInit is called.
        runOnInit()
    }

    override fun onAuthorizationRequestBuilt(authorizationRequest: AuthorizationRequest) {
        // Releases the previous service, if any, so its resources are not left open when a new one
        // takes its place.
        authorizationService?.dispose()
        val service = AuthorizationService(
            getContext(),
            getAuthorizationConfiguration()
        )
        authorizationService = service
        // Passes the configuration URI as a URI the tab may preload, then stores the built intent
        // in the parent through setBrowserCallback.
        var browserCallback = service.createCustomTabsIntentBuilder(getConfigurationUri()).build()
        setBrowserCallback(browserCallback)

        /**
         * To ensure Custom Tab browser is used for authorization.
         */
        getBrowserCallback()?.intent?.setPackage(getBrowserPackageName())
    }

    override fun getAuthorizationConfiguration(): AppAuthConfiguration {
        // Uses AppAuth's default configuration whenever localBackendConfiguration returns null.
        return localBackendConfiguration() ?: AppAuthConfiguration.DEFAULT
    }
}
