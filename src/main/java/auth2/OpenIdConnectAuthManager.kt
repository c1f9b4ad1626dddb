/*
 * Concrete manager built on the common OpenID Connect base, which it receives all its dependencies
 * for. It runs the shared start-up once the base is constructed. It records the end-session
 * endpoint from each built authorization request's discovery document. It prefers a local backend
 * configuration, falling back to the AppAuth default.
 */
package auth2

import android.content.Context
import app.auth.FirebaseAuthHelper
import config.OpenIdConnectConfig
import serialization.ApiResponse
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationRequest

class OpenIdConnectAuthManager(
    applicationContext: Context,
    serializationInterface: ApiResponse,
    firebaseAuthHelper: FirebaseAuthHelper,
    openIdConnectAuthManagerConfiguration: OpenIdConnectConfig,
    deviceInformationInterface: ApplicationFunctions,
) : OpenIdConnectAuthManagerCommon(
    applicationContext,
    serializationInterface,
    firebaseAuthHelper,
    openIdConnectAuthManagerConfiguration,
    deviceInformationInterface
) {
    /**
     * Kotlin runs the base class initializers first, so runOnInit sees a fully constructed base.
     */
    init {
        runOnInit()
    }
    override fun onAuthorizationRequestBuilt(authorizationRequest: AuthorizationRequest){
        // org.json getJSONObject and getString throw if the configuration has no discovery
        // document or that document lacks end_session_endpoint.
        setEndSessionEndpoint(
            authorizationRequest.configuration.toJson().getJSONObject("discoveryDoc").getString("end_session_endpoint"))
    }

    override fun getAuthorizationConfiguration(): AppAuthConfiguration {
        return localBackendConfiguration() ?: AppAuthConfiguration.DEFAULT
    }

}
