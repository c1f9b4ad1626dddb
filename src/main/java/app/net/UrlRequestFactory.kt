/*
 * Builds each request as a GET on the RestClient, passing null as its second argument.
 */
package app.net

import rest.RestClient

class UrlRequestFactory(private val restClient: RestClient): RequestFactory {
    override fun createRequest(url: String) = restClient.get(url, null)
}
