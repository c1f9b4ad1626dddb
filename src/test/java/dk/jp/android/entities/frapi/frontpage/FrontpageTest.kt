/*
 * Decodes a map of Frontpage objects from JSON built by the two helpers and checks articleIds and
 * containsNoArticles. article gives each record an id and a link on a chosen host. page wraps each
 * argument as one zone's articles value, so a null argument yields a zone with "articles":null.
 */
package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.decodeFromString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import serialization.ApiSuccess

@RunWith(RobolectricTestRunner::class)
class FrontpageTest {
    private fun article(id: Int, host: String) = """{"authors":null,"availableDate":null,
        "expiresDate":null,"id":$id,"image":null,"kicker":null,"link":"https://$host/news/$id",
        "markers":null,"nativeAppDesign":null,"relatedArticles":null,"teaser":null,"title":"T$id"}"""

    /**
     * Each argument is a raw JSON fragment spliced in as-is, and a Kotlin null prints as the JSON
     * literal null.
     */
    private fun page(vararg zoneArticles: String?) = """{"id":"p","infoTicker":null,"title":null,
        "metadata":{"color":null,"trackingId":1,"frontpageBackgroundColor":null},"zones":[""" +
        zoneArticles.joinToString(",") { """{"articles":$it,"banners":null,"identifier":"z",
        "layout":"default","title":null,"tracking":null,"metadata":null}""" } + "]}"

    @Test
    fun frontpageMapKeepsTheIdsOfArticlesThatOpenInTheApp() {
        val site = "www.example-newspaper.example"
        // Decoded with the app's ApiSuccess Json configuration rather than a default Json.
        val pages = ApiSuccess().json.decodeFromString<Map<String, Frontpage>>(
            """{"frontpage":${page("[${article(1, site)},${article(2, "other.example")}]",
                "[${article(1, site)},${article(3, site)}]", null)},
            "external":${page("[${article(4, "other.example")}]", null)}}"""
        )

        // The frontpage zones hold 1 (site host), 2 (other host), 1 again, 3 (site host) and a
        // null zone; the result keeps 1 and 3 once each as strings and drops 2.
        assertEquals(setOf("1", "3"), pages.getValue("frontpage").articleIds)
        assertFalse(pages.getValue("frontpage").containsNoArticles())
        // "external" holds only article 4 on another host plus a null zone, and counts as having
        // no articles.
        assertTrue(pages.getValue("external").containsNoArticles())
    }
}
