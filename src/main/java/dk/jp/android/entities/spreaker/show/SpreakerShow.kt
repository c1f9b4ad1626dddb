/*
 * Top-level serializable object nesting Response, then Show, plus a show-URL builder.
 */
package dk.jp.android.entities.spreaker.show

import kotlinx.serialization.Serializable
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

@Serializable
data class SpreakerShow(
        var response : Response = Response()
) {
    companion object Utils {
        /**
         * toHttpUrl throws IllegalArgumentException if the built string is not a valid URL.
         */
        fun getHttpUrlFromId(id:String): HttpUrl =
                "https://api.spreaker.com/v2/shows/$id".toHttpUrl()
    }
}
