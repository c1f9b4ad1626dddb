/*
 * Contract that turns a URL string into an ApiResponse, so callers need no client.
 */
package app.net

import rest.ApiResponse

interface RequestFactory {
    fun createRequest(url: String): ApiResponse
}
