package auth2

import android.content.Context

import app.auth.FirebaseAuthHelper

import openidconfig.OpenIdConnectConfig

import serialization.ApiResponse

import sm.b_2
import sm.f_2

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

    init {
        // Runs after the superclass constructor, so the parent's fields are already set when
        // initialize is called.
        initialize()
    }

    /**
     * Each built request creates a new callback and replaces the previous one.
     */
    override fun onAuthorizationRequestBuilt(authorizationRequest: f_2) {
        var browserCallback = net.openid.appauth.d_2(
            applicationContext,
            getAuthorizationConfiguration()
        ).b(getConfigurationUri()).a()
        // Stored first because the package is then set through getBrowserCallback.
        setBrowserCallback(browserCallback)

        /**
         * To ensure Custom Tab browser is used for authorization.
         */
        getBrowserCallback()?.a?.setPackage(getBrowserPackageName())
    }

    override fun getAuthorizationConfiguration(): b_2 {
        return b_2.d
    }
}
