/*
 * Declares how a version number and headers become a fetched ApiResponse.
 */
package app.vendorlist

import rest.ApiResponse

interface VersionRequestFactory {

    fun createRequest(version: Int, headers: Map<String, String>): ApiResponse
}
