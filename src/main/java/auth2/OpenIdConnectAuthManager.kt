package auth2

import android.content.Context
import app.auth.FirebaseAuthHelper
import config.OpenIdConnectConfig
import serialization.ApiResponse
import sm.b_2
import sm.f_2

class OpenIdConnectAuthManager(
    applicationContext: Context,
    serializationInterface: ApiResponse,
    firebaseAuthHelper: FirebaseAuthHelper,
    openIdConnectAuthManagerConfiguration: OpenIdConnectConfig,
    deviceInformationInterface: DeviceInfoHolder,
) : OpenIdConnectAuthManagerCommon(
    applicationContext,
    serializationInterface,
    firebaseAuthHelper,
    openIdConnectAuthManagerConfiguration,
    deviceInformationInterface
) {
    /**
     * Runs after the superclass constructor has received every constructor argument.
     */
    init {
        initialize()
    }
    /**
     * Reads end_session_endpoint from the request's discovery document; org.json throws if either
     * key is missing.
     */
    override fun onAuthorizationRequestBuilt(authorizationRequest: f_2){
        endSessionEndpoint =
            authorizationRequest.a.d().getJSONObject("discoveryDoc").getString("end_session_endpoint")
    }

    override fun getAuthorizationConfiguration(): b_2 {
        return b_2.d
    }

}
