/*
 * Fetches a versioned English file. createRequest appends /tcf2/en-v<version>.json to the
 * resolver's base URL, so version 3 gives /tcf2/en-v3.json. It then returns the REST client's get
 * with the given headers.
 */
package app.vendorlist

import network.NetworkResolver
import rest.ApiResponse
import rest.RestClient

class RemoteVersionRequestFactory(
    private val restClient: RestClient,
    private val networkResolver: NetworkResolver
) : VersionRequestFactory {

    override fun createRequest(version: Int, headers: Map<String, String>): ApiResponse {
        val endpoint = buildVersionUrl(version)
        return restClient.get(endpoint, headers)
    }

    private fun buildVersionUrl(version: Int): String {
        val path = "/tcf2/en-v$version.json"
        return "${networkResolver.baseUrl()}$path"
    }
}
