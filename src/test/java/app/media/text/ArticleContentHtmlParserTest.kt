/*
 * Tests how ArticleContentHtmlParser splits an article body into blocks. A fakta marker becomes a
 * facts box only when the article holds a box with that id. Iframes and tables become web blocks,
 * and lists become list blocks.
 */
package app.media.text

import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.article.FactsBoxsItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quasatix.ArticleContentItem
import quasatix.FactsBoxBlock
import quasatix.ListBlock
import quasatix.TextBlock
import quasatix.WebViewBlock

@RunWith(RobolectricTestRunner::class)
class ArticleContentHtmlParserTest {
    /**
     * Each call uses a fresh parser and an empty mutable list. The article defaults to null, so no
     * facts boxes are known.
     */
    private fun parse(body: String, article: Article? = null): List<ArticleContentItem> =
        ArticleContentHtmlParser().parseArticle(body, mutableListOf(), article)

    @Test
    fun factboxSplitsTheTextOnlyWhenTheArticleHasIt() {
        val article = Article(factsBoxes = listOf(FactsBoxsItem("Facts", 1, "<p>Three facts.</p>")))
        // The body is an empty paragraph, text, known box 1, text, unknown box 2, text, and a
        // paragraph holding only a non-breaking space.
        val body = "<p></p><p>Before.</p><fakta id=\"1\"></fakta><p>After.</p><fakta id=\"2\"></fakta><p>End.</p><p>&nbsp;</p>"
        val blocks = parse(body, article)
        assertEquals(listOf(TextBlock::class, FactsBoxBlock::class, TextBlock::class), blocks.map { it::class })
        // The box's header comes from the article's box 1, not from the marker.
        assertEquals("Facts", (blocks[1] as FactsBoxBlock).header)
        // the unknown box 2 is dropped and the text around it stays one block; empty paragraphs go
        assertTrue((blocks[2] as TextBlock).textContent.let { "After." in it && "End." in it && "&nbsp;" !in it })
    }

    @Test
    fun textAroundANestedFactboxKeepsItsSpacesAndOrder() {
        val article = Article(factsBoxes = listOf(FactsBoxsItem("Facts", 1, "<p>Three facts.</p>")))
        val link = "<a href=\"https://x.example/\">this</a>"
        // A marker inside a paragraph splits it, and each side is closed as a paragraph of its
        // own. The link and the spaces around it stay intact.
        val nested = parse("<p>Intro.</p><fakta id=\"1\"></fakta><p>Read $link now.<fakta id=\"1\"></fakta>After.</p>", article)
        assertEquals(listOf("<p>Intro.</p>", "Facts", "<p>Read $link now.</p>", "Facts", "<p>After.</p>"),
            nested.map { (it as? TextBlock)?.textContent ?: (it as FactsBoxBlock).header })
        // Inside a div, the text before the marker and the paragraph after it become separate text
        // blocks.
        val inDiv = parse("<div>A<fakta id=\"1\"></fakta><p>B</p></div>", article)
        assertEquals(listOf(TextBlock::class, FactsBoxBlock::class, TextBlock::class), inDiv.map { it::class })
        assertEquals("<p>B</p>", (inDiv[2] as TextBlock).textContent)
    }

    @Test
    fun iframesAndTablesBecomeWebContentAndOnlyTablesSkipTheConsentPlaceholder() {
        val blocks = parse("<p>Map:</p><iframe src=\"//maps.example/embed\"></iframe><table><tr><td>1</td></tr></table>")
        // Destructuring expects the iframe block first and the table block second, in body order.
        val (iframe, table) = blocks.filterIsInstance<WebViewBlock>()
        // The protocol-relative src is given an https scheme.
        assertEquals("https://maps.example/embed", iframe.url)
        assertFalse(iframe.disableConsentPlaceholder)
        assertTrue(table.html!!.contains("<td>1</td>") && table.disableConsentPlaceholder)
    }

    @Test
    fun listsKeepTheirOrder() {
        // Every block is cast to ListBlock, so any other block type fails the test.
        val blocks = parse("<ul><li>a</li><li>b</li></ul><ol><li>one</li></ol>").map { it as ListBlock }
        // Each pair is the ordered flag and the item count: the ul with two items, then the ol
        // with one.
        assertEquals(listOf(false to 2, true to 1), blocks.map { it.ordered to it.listOfListItems.size })
    }
}
