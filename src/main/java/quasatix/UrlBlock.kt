package quasatix

import okhttp3.HttpUrl

/**
 * Stores httpUrl as HttpUrl, whereas LinkBlock keeps its url as a String.
 */
class UrlBlock(val httpUrl: HttpUrl) : ArticleContentItem {
    override val type: Int = 16

}
