/*
 * Declares how a language code and headers become a fetched ApiResponse.
 */
package app.vendorlist

import rest.ApiResponse

interface LanguageRequestFactory {
    fun createRequest(language: String, headers: Map<String, String>): ApiResponse
}
