/*
 * Checks article id extraction from URLs. resolveArticleId accepts only the app's own site, while
 * resolveArticleIdOrFallback and extractArticleId accept other link patterns.
 */
package activityutils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Which links count as the app's own articles (R.string.firebase_cloud_messages_topic is "example-newspaper"). */
@RunWith(RobolectricTestRunner::class)
class UrlExtensionsTest {
    private val site = "https://www.example-newspaper.example"

    @Test
    fun ownSiteLinksResolveToArticleIds() {
        assertEquals("1234567", "$site/news/article1234567.ece".resolveArticleId(false))
        // The true flag goes with the redirect form, which carries the id as a query parameter.
        assertEquals("7654321", "$site/eceRedirect?articleId=7654321".resolveArticleId(true))
        // A binary attachment under an article path is not an article, so the result is null.
        assertNull("$site/news/1234567.ece/BINARY/file.pdf".resolveArticleId(false))
        // The same article path on another host gives null.
        assertNull("https://www.other.example/news/article1234567.ece".resolveArticleId(false))
    }

    @Test
    fun otherLinkFormsFallBackToTheirPatterns() {
        // The fallback accepts a /content/article/ path on a host that is not the own site.
        assertEquals("10002", "https://www.newspaper.example/content/article/10002".resolveArticleIdOrFallback(false))
        assertEquals("12345", "https://any.example/section_1/article_12345".extractArticleId())
        // A custom-scheme link also yields its trailing id.
        assertEquals("10001", "2022091://articles/10001".extractArticleId())
        // With no pattern matching, even the fallback gives null.
        assertNull("https://www.other.example/page".resolveArticleIdOrFallback(false))
    }
}
