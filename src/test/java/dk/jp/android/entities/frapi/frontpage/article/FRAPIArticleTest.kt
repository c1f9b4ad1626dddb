/*
 * Decodes two FRAPIArticle records with a default Json and checks how an article's link,
 * subscriber marker and kicker drive its list behaviour.
 */
package dk.jp.android.entities.frapi.frontpage.article

import android.view.View
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FRAPIArticleTest {
    private fun article(id: Int, link: String, forSubscribers: Boolean) = """{"authors":null,
        "availableDate":"2024-05-01T08:30:00+02:00","expiresDate":null,"id":$id,"image":null,
        "kicker":"LIVE","link":"$link","markers":{"forSubscribers":$forSubscribers},
        "nativeAppDesign":null,"relatedArticles":null,"teaser":null,"title":"Oil"}"""

    @Test
    fun zoneArticlesOpenInTheAppOnlyOnTheSiteHost() {
        val articles = Json.decodeFromString<List<FRAPIArticle>>(
            "[" + article(1, "https://www.example-newspaper.example/news/1", true) + "," +
                article(2, "https://other.example/story/2", false) + "]"
        )

        // Article 1 links to the site's own host and stays in the app; article 2 links to another
        // host and opens externally.
        assertFalse(articles[0].openExternally())
        assertTrue(articles[1].openExternally())
        // The subscriber-marked article on the site host shows the lock on lists; the other
        // article has it GONE.
        assertEquals(View.VISIBLE, articles[0].lockedArticleVisibilityOnLists())
        assertEquals(View.GONE, articles[1].lockedArticleVisibilityOnLists())
        // styledTitle joins kicker and title with a space: "LIVE" and "Oil" give "LIVE Oil".
        assertEquals("LIVE Oil", articles[0].styledTitle.toString())
    }
}
