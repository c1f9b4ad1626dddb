/*
 * Fetches a language's translations file with a GET through RestClient, passing the caller's
 * headers unchanged. The URL is the resolver's base URL plus a fixed path; e.g. language "en"
 * gives base + "/translations/translations-en.json".
 */
package app.translations

import rest.ApiResponse
import network.NetworkResolver
import rest.RestClient

class TranslationsClient(
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver
) : TranslationsSource {

    override fun fetchTranslations(language: String, headers: Map<String, String>): ApiResponse {
        val url = buildTranslationsUrl(language)
        return restClient.get(url, headers)
    }

    private fun buildTranslationsUrl(language: String): String {
        val siteName = networkResolver.baseUrl()
        return "${siteName}/translations/translations-$language.json"
    }
}
