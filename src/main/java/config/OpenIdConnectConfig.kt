package config

/**
 * Settings of the sign-in service and the access-management backend, built by createConfig.
 */
class OpenIdConnectConfig(
    private val partner: String,
    private val wellknownConfigurationUrl: String,
    private val clientId: String,
    private val domain: String,
    private val redirectUrl: String,
    private val postLogoutUrl: String,
    private val scopes: Set<String>,
    private val authManagerConnectionErrorMessage: String,
    private val authManagerLoginMessage: String,
    private val ipAccessBaseUrl: String,
    private val brandId: String,
    private val authDomain: String,
    private val prompt: String? = null,
    private val apiVersion: String = "1",
) {
    companion object

    fun getDiscoveryUri(): String = wellknownConfigurationUrl
    fun getClientId(): String = clientId
    fun getRedirectUri(): String = redirectUrl
    fun getUri(): String = postLogoutUrl
    fun getScopes(): Set<String> = scopes
    fun getPrompt(): String? = prompt
    fun getSite(): String = authDomain
    fun getErrorMessage(): String = authManagerConnectionErrorMessage
    fun host(): String = ipAccessBaseUrl
    fun siteName(): String = domain
    fun apiVersion(): String = apiVersion
}
