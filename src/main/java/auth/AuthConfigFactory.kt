/*
 * Builds the app's OpenID Connect configuration from fixed login endpoints, client values and
 * partner settings. It also takes the OAuth scopes from AppConfig and reads two user-facing
 * messages from string resources, so it needs a Context that can resolve them.
 */
package auth

import android.content.Context
import config.OpenIdConnectConfig
import config.AppConfig
import no.energiwatch.R

fun OpenIdConnectConfig.Companion.createConfig(context: Context): OpenIdConnectConfig {
    // toHashSet drops any duplicate scopes and does not keep their order.
    val oauth_scopes = AppConfig.oAuth_scopes.toHashSet()
    val connection_error_message = context.getString(R.string.authmanager_connection_error_message)
    val kotlin_authmanager_loading_general_error = context.getString(R.string.loading_general_error)

    val insiderePartner = "no"
    val wellKnownUrl =
        "https://login.media-group.example/auth/realms/media-group/.well-known/openid-configuration"
    val clientId = "YOUR_CLIENT_ID"
    val domain = "2022091"
    val redirectUri = "example.newsapp://oauth-callback/"
    val logoutUrl =
        "https://login.media-group.example/auth/realms/media-group/protocol/openid-connect/logout"
    val ipBaseUrl = "app-bff.newspaper.example"
    val authDomain = "2022091"
    val accessGroup = "ONE"

    // Arguments are passed by name, so their order does not matter. Note that brandId receives
    // accessGroup, and that domain and authDomain hold the same literal.
    return OpenIdConnectConfig(
        partner = insiderePartner,
        wellknownConfigurationUrl = wellKnownUrl,
        clientId = clientId,
        domain = domain,
        redirectUrl = redirectUri,
        postLogoutUrl = logoutUrl,
        scopes = oauth_scopes,
        authManagerConnectionErrorMessage = connection_error_message,
        authManagerLoginMessage = kotlin_authmanager_loading_general_error,
        ipAccessBaseUrl = ipBaseUrl,
        brandId = accessGroup,
        authDomain = authDomain
    )
}
