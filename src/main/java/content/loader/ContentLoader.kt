/*
 * Declares fetching content by id with request headers, returning an ApiResponse.
 */
package content.loader

import rest.ApiResponse

interface ContentLoader {
  fun fetch(id: String, headers: Map<String, String>): ApiResponse
}
