/*
 * Posts to the reading-list entry path for one article id through BFFService and maps the HTTP
 * outcome to a ToggleResult.
 */
package app.network.bff

import app.network.bff.BFFService.HttpMethod
import app.network.bff.BFFService.RequestMethod
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import readinglist.ToggleResult

class AddArticleRequestCoroutine(
    private val articleId: Int,
    private val service: BFFService,
    private val body: RequestBody,
) {
    suspend operator fun invoke(): ToggleResult {
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("app-bff.publisher.example")
            .addPathSegments("readingListEntry/${articleId}")
            .addQueryParameter("siteName", "2022091")
            .build()
        val requestMethod = RequestMethod(HttpMethod.POST, body)
        val response = service.callFromHttpUrl(url, Request.Builder(), requestMethod)

        // A missing response value and any status other than 204 or 401 both give FAILED. For
        // example, a 200 response yields FAILED, not ADDED.
        return response.value?.let {
            when (it.responseCode) {
                204 -> ToggleResult.ADDED
                401 -> ToggleResult.UNAUTHORIZED
                else -> ToggleResult.FAILED
            }
        } ?: ToggleResult.FAILED
    }
}
