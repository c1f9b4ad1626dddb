/*
 * Fetches a language file. createRequest appends /tcf2/<language>.json to the resolver's base URL,
 * so "de" gives /tcf2/de.json. It then returns the REST client's get with the caller's headers.
 */
package app.vendorlist

import network.NetworkResolver
import rest.ApiResponse
import rest.RestClient

class RemoteLanguageRequestFactory(
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver
) : LanguageRequestFactory {


    override fun createRequest(language: String, headers: Map<String, String>): ApiResponse {
        val endpoint = buildLanguageUrl(language)
        return restClient.get(endpoint, headers)
    }

    private fun buildLanguageUrl(language: String): String {
        val path = "/tcf2/$language.json"
        return "${networkResolver.baseUrl()}$path"
    }
}
