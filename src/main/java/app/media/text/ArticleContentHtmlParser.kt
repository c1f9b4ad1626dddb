/*
 * Turns an article's body HTML into an ordered list of ArticleContentItem blocks and renders text
 * blocks as styled Spanned text. parseArticle stores the caller's header list in
 * articleContentList, cleans the body with parseAndSelect, then walks it with convertElements.
 * Ordinary elements build up a pending HTML string. Each special element first flushes that string
 * into a TextBlock through addTextItem, then appends its own block, so the blocks keep document
 * order. Every handler appends to the shared articleContentList, so parseArticle must run before
 * any of them; toSpannedText and resizeIframe are rendering helpers that stand apart from this
 * state.
 */
package app.media.text

import android.text.Spannable
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.text.toSpannable
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.spreaker.episode.SpreakerEpisode
import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.android.features.webContent.JPWebView
import dk.jp.android.utils.downloadClassAsync
import dk.jp.common.JPLog
import no.energiwatch.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.TextNode
import org.jsoup.select.Elements
import quasatix.ArticleContentItem
import quasatix.FactsBoxBlock
import quasatix.ImageBlock
import quasatix.LinkBlock
import quasatix.ListBlock
import quasatix.QuoteBlock
import quasatix.ReviewBlock
import quasatix.PodcastBlock
import quasatix.SpreakerBlock
import quasatix.TextBlock
import quasatix.UrlBlock
import quasatix.WebViewBlock
import app.network.bff.resolveId
import activityutils.HtmlImageGetter
import activityutils.nullIfBlank
import activityutils.trimSpanned
import java.lang.ref.WeakReference

class ArticleContentHtmlParser {

    /**
     * Assigned by parseArticle to the caller's header list, which is mutated in place and
     * returned. Any handler that runs before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var articleContentList: MutableList<ArticleContentItem>

    /**
     * Joined with commas so the same string works as a jsoup selector group of tag names and,
     * after split(","), as a tag-name list in convertElement.
     */
    private val specialTagQuery = listOf("citat", "fakta", "table", "anmeld", "ul", "ol", "img", "blockquote", "iframe", "toolbox", "inlinevideo").joinToString(",")

    /**
     * A paragraph counts as empty when it has no child elements and no visible text, or when its
     * whole HTML is a paragraph holding a single &nbsp; entity.
     */
    private fun isEmptyParagraph(it: Element) =
            it.run { tagName() == "p" && children().isEmpty() && (!hasText() || this.text().isNullOrBlank())} ||
                    it.outerHtml() == "<p>&nbsp;</p>"

    private fun Element.matchesAnyTagName(tagNames: List<String>) =
            tagNames.any { tagName().equals(it, true) }

    @SuppressWarnings("ComplexMethod")
    private fun convertElement(it: Element, textItem: String, article: Article?): String {
        var replacedText = textItem

        // Tag-name form of specialTagQuery, matched case-insensitively by matchesAnyTagName.
        val special = specialTagQuery.split(",")
        val children = it.children()

        if (!isEmptyParagraph(it)) {
            val childNodes = it.childNodes()

            // children.select searches the children and all their descendants, so a special tag at
            // any depth takes the rebuild path.
            replacedText = if (!children.isEmpty() && children.select(specialTagQuery).isNotEmpty()) {
                // Add all the html manually
                val attrs = it.attributes()
                val attrsText = if (attrs.isEmpty) { "" } else { " $attrs" }
                val tagName = it.tagName()
                val openTag = "<$tagName$attrsText>"
                val closeTag = "</$tagName>"
                replacedText += openTag

                childNodes.forEach {
                    if (it is TextNode) {
                        // Each text node is kept whole, whitespace included.
                        val text = it.wholeText.ifEmpty { null }
                        if (text != null) {
                            replacedText += text
                            return@forEach
                        }
                    }
                    if (it is Element) {
                        if (it.matchesAnyTagName(special)) {
                            // Divide the element into two, one before this element and one after it
                            replacedText = convertElements(Elements(it), "$replacedText$closeTag", article) + openTag
                        } else if (it.select(specialTagQuery).isEmpty()) {
                            // Nothing special inside, keep it inline in the open element
                            replacedText += it.cleanOuterHtml()
                        } else {
                            // It could contain something relevant, divide around it and recurse!
                            replacedText = convertElement(it, "$replacedText$closeTag", article) + openTag
                        }
                    }
                }

                // Close the element opened above
                replacedText + closeTag
            } else {
                // With no special descendants, the whole element is appended at once, minus any
                // script tags.
                replacedText + it.cleanOuterHtml()
            }
        }

        // Split the result up into its top level elements, dropping empty paragraphs
        var divided = ""
        // Re-parsing splits the string into its top-level elements and applies the div and span
        // rules again. When parseAndSelect returns null, the result is "".
        replacedText.parseAndSelect("*:root")?.forEach {
            if (!isEmptyParagraph(it)) {
                divided += it.outerHtml()
            }
        }

        return divided
    }

    /**
     * Re-parses the element as a body fragment, deletes every script element and serializes the
     * top-level elements. Any exception yields "", so the element is dropped from the text.
     */
    private fun Element.cleanOuterHtml(): String {
        return try {
            val dom = Jsoup.parseBodyFragment(outerHtml())
            dom.outputSettings().prettyPrint(true).syntax(Document.OutputSettings.Syntax.html)
            dom.select("script").remove()
            dom.body().children().select("*:root").outerHtml()
        } catch (e: Exception) {
            ""
        }
    }

    @SuppressWarnings("ComplexMethod", "NestedBlockDepth")
    private fun convertElements(elements: Elements?, textOutput: String = "", article: Article?): String {

        var replacedText = textOutput

        if (elements.isNullOrEmpty()) {
            return ""
        }

        elements.forEach {
            replacedText = when (it.tagName()) {
                "style" -> return@forEach
                "script" -> replacedText
                "blockquote" -> handleBlockquote(it, replacedText)
                "anmeld" -> handleReviewBox(it, article, replacedText)
                "citat" -> handleQuoteBox(it, article, replacedText)
                "table" -> handleTable(it, replacedText)
                "fakta" -> handleFactsBox(it, article, replacedText)
                "img" -> handleImage(it, article, replacedText)
                "toolbox" -> handleToolBox(it, article, replacedText)
                "iframe" -> handleIframe(it, replacedText)
                "ul" -> handleUnorderedList(it, replacedText)
                "ol" -> handleOrderedList(it, replacedText)
                "inlinevideo" -> handleImageWithCaption(it, replacedText)
                else -> {
                    // Default is to convert the tag and all its children's tags to string
                    convertElement(it, replacedText, article)
                }
            }
        }

        return replacedText
    }

    /**
     * Items already in articleHeader stay first, and the body's blocks follow them in document
     * order.
     */
    fun parseArticle(articleBody: String, articleHeader: MutableList<ArticleContentItem>, article: Article?): MutableList<ArticleContentItem> {
        articleContentList = articleHeader

        val jQueryStyleDoc = articleBody.parseAndSelect("*:root")

        // Remove empty paragraphs at the start and at the end of the body
        jQueryStyleDoc?.firstOrNull()?.let { unwrapEmptyParagraphs(it, true) }
        jQueryStyleDoc?.lastOrNull()?.let { unwrapEmptyParagraphs(it, false) }

        // Text left after the last special element goes into a TextBlock
        val replacedText = convertElements(jQueryStyleDoc, article = article)

        // Text still pending after the last special element is added only when it is not blank.
        if (replacedText.isNotBlank()) {
            articleContentList.add(TextBlock(replacedText))
        }

        return articleContentList
    }

    /**
     * Images are loaded only while the TextView is still referenced; otherwise the getter is null.
     * Bullet spans are replaced first, subscript and superscript ranges are then shrunk, and the
     * result is trimmed.
     */
    fun toSpannedText(text: String, textViewReference: WeakReference<TextView>): Spanned {
        // Bullets get the primary color, sub- and superscript text is shrunk
        return (
                shrinkSpans(
                        shrinkSpans(
                                replaceSpans(
                                        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY, textViewReference.get()?.let { HtmlImageGetter(it) }, null),
                                        BulletSpan::class.java,
                                        BulletSpanProvider(ContextCompat.getColor(JpApplication.appContext, R.color.colorPrimary))),
                                SubscriptSpan::class.java),
                        SuperscriptSpan::class.java)).trimSpanned()
    }

    /**
     * Keeps each matching span and adds a RelativeSizeSpan of 0.65 over the same range, so 16sp
     * subscript text draws at 10.4sp. A start or end of -1 means the span is not attached, and it
     * is skipped.
     */
    private fun shrinkSpans(spanned: Spanned, clazz: Class<out Any>): Spannable {
        val spannable = spanned.toSpannable()
        spannable.getSpans(0, spannable.length, clazz).forEach {
            val start = spannable.getSpanStart(it)
            val end = spannable.getSpanEnd(it)
            val godSizeSpan = RelativeSizeSpan(0.65F)
            if (start != -1 && end != -1) {
                spannable.setSpan(godSizeSpan, start, end, 0)
            }
        }

        return spannable
    }

    /**
     * Swaps each span of clazz for a fresh one from spanProvider on the same range. The range is
     * read before removeSpan, because afterwards the start and end would be -1.
     */
    private fun replaceSpans(spanned: Spanned, clazz: Class<out Any>, spanProvider: SpanProvider): Spannable {
        val spannable = spanned.toSpannable()
        spannable.getSpans(0, spannable.length, clazz).forEach {
            val start = spannable.getSpanStart(it)
            val end = spannable.getSpanEnd(it)
            val godSizeSpan = spanProvider.createSpan()
            spannable.removeSpan(it)
            if (start != -1 && end != -1) {
                spannable.setSpan(godSizeSpan, start, end, 0)
            }
        }

        return spannable
    }

    /**
     * A paragraph is treated as empty when it has no text and no child elements other than br or
     * p. Such paragraphs are emptied and removed one after another, moving toward the middle of
     * the body until one with content or a non-paragraph is reached. Every path returns null.
     */
    private fun unwrapEmptyParagraphs(firstOrHeadElement: Element, searchFirstElement: Boolean): Element? {
        if (firstOrHeadElement.tagName() == "p" && firstOrHeadElement.children().select(":not(br,p)").isNullOrEmpty() && firstOrHeadElement.text().isNullOrBlank()) {
            val firstContentElement = if (searchFirstElement) firstOrHeadElement.nextElementSibling() else firstOrHeadElement.previousElementSibling()
            firstOrHeadElement.empty()

            // An element without a parent cannot be removed, so the walk stops there.
            if (firstOrHeadElement.hasParent()) {
                firstOrHeadElement.remove()
                return firstContentElement?.let { unwrapEmptyParagraphs(it, searchFirstElement) }
            }
        }

        return null
    }

    /**
     * Moves the pending HTML into a TextBlock when it still has visible characters after trimming.
     * Adjacent attribute-less anchors, such as divs renamed by processDivs, are first joined into
     * one. It returns "" in every case, so text that is only tags or whitespace is discarded.
     */
    private fun addTextItem(replacedText: String, target: ArticleContentHtmlParser): String {

        val text = replacedText.replace("</a><a>", "")

        HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY).trimSpanned().let { if (it.isNotEmpty()) target.articleContentList.add(TextBlock(text)) }
        return ""
    }

    private fun handleBlockquote(it: Element, replacedText: String): String {
        val replacedTextAfterNewText = addTextItem(replacedText, this)

        // Sibling elements that are themselves scripts are joined by newlines and placed after the
        // blockquote, so they land in the same WebView block.
        var extra = it.siblingElements().select("script:root").mapNotNull { it.outerHtml() }.joinToString("\n").run { nullIfBlank() }
        extra = if (extra == null) {
            it.outerHtml()
        } else {
            it.outerHtml() + "\n" + extra
        }

        // Protocol-relative sources are loaded over https
        extra = extra.replace("src=\"//", "src=\"https://")

        addHtmlItem(articleContentList, extra)

        return replacedTextAfterNewText
    }

    private fun handleFactsBox(it: Element, article: Article?, replacedText: String): String {
        var nullableReplacedText = replacedText

        // Boxes are matched by comparing their id, as a string, with the element's id attribute.
        // With no match or blank text, nothing is flushed and the element is dropped.
        val factsBoxesItem = article?.factsBoxes?.firstOrNull { box -> box.id.toString() == it.attr("id") }
        if (!factsBoxesItem?.text.isNullOrBlank()) {
            nullableReplacedText = addTextItem(nullableReplacedText, this)

            articleContentList.add(FactsBoxBlock.create(factsBoxesItem))
        }

        return nullableReplacedText
    }

    /**
     * Checks in order: a podcast episode player URL, a show player URL, the hosts in watDah
     * rendered together with their scripts, and otherwise a WebViewBlock loading the src as a URL.
     */
    private fun handleIframe(it: Element, replacedText: String): String {
        val replacedTextAfterNewText = addTextItem(replacedText, this)

        val srcAttribute: String = getSrcAttribute(it)

        // Pending text was already flushed, so returning "" here loses nothing.
        if (srcAttribute.isBlank()) {
            return ""
        }

        // Protocol-relative sources are loaded over https
        val srcAttributeFixed = if (srcAttribute.startsWith("//")) { "https:$srcAttribute"} else { srcAttribute }

        try {
            it.attr("src", srcAttributeFixed)
        } catch (e: Exception) {
            // The element keeps its original src
        }

        // Group 1 captures the numeric episode or show id that follows the query key.
        val playerHttpsPatternEpisode = Regex("https://widget.spreaker.com/player\\?episode_id=([0-9]+).*", RegexOption.IGNORE_CASE)
        val playerHttpsPatternShow = Regex("https://widget.spreaker.com/player\\?show_id=([0-9]+).*", RegexOption.IGNORE_CASE)

        // Embeds that are shown together with their scripts
        val watDah = listOf(
                "datawrapper.dwcdn.net",
                "https://www.google.com/maps/embed",
                "ourworldindata.org",
                "reader.pubhub.dk",
                "ritzau.dk")

        // Each block gets a download started now, plus a lambda that starts a new download when
        // called. The result is non-null only when the regex matched and a URL could be built;
        // otherwise the show check runs.
        val episodeAdded = playerHttpsPatternEpisode.find(srcAttributeFixed)?.destructured?.let { (episodeId) ->
            SpreakerEpisode.Utils.getHttpUrlFromId(episodeId)?.let { episodeUrl ->
                val episode = episodeUrl.downloadClassAsync<SpreakerEpisode>()
                articleContentList.add(PodcastBlock(episode) { episodeUrl.downloadClassAsync<SpreakerEpisode>() })
            }
        }
        if (episodeAdded != null) {
            return replacedTextAfterNewText
        }

        // A show block is added only when both the episodes URL and the show URL can be built from
        // the id.
        val showAdded = playerHttpsPatternShow.find(srcAttributeFixed)?.destructured?.let { (showId) ->
            SpreakerShowEpisodes.Utils.getHttpUrlFromId(showId)?.let { showEpisodesUrl ->
                SpreakerShow.Utils.getHttpUrlFromId(showId)?.let { showUrl ->
                    val showEpisodes = showEpisodesUrl.downloadClassAsync<SpreakerShowEpisodes>()
                    val show = showUrl.downloadClassAsync<SpreakerShow>()
                    articleContentList.add(SpreakerBlock(showEpisodes, show, Pair(
                            { showEpisodesUrl.downloadClassAsync<SpreakerShowEpisodes>() },
                            { showUrl.downloadClassAsync<SpreakerShow>() })))
                }
            }
        }

        if (showAdded == null) {
            // Host match is a case-insensitive substring test. The parent's script elements come
            // first, then the iframe set to 100% width; attr(key, value) returns the element
            // itself.
            if (watDah.any { srcAttributeFixed.contains(it, true) }) {
                val urls = it.parent()?.select("script") ?: Elements()
                val hax = ArrayList<Element>()
                hax.addAll(urls)
                hax.add(it.attr("width", "100%"))
                val extra = Elements(hax).outerHtml()
                addHtmlItem(articleContentList, extra)
            } else {
                articleContentList.add(WebViewBlock(url = srcAttributeFixed))
            }
        }

        return replacedTextAfterNewText
    }

    private fun getSrcAttribute(it: Element): String {
        // Falls back to data-src, which is "" when that attribute is absent too.
        return it.attr("src").nullIfBlank() ?: it.attr("data-src")
    }

    private fun handleImage(it: Element, article: Article?, replacedText: String): String {
        val replacedTextAfterNewText = addTextItem(replacedText, this)

        val regex = Regex("inline-image://(\\w*)", RegexOption.IGNORE_CASE)
        val src = it.attr("src")
        val match = regex.find(src)?.destructured

        if (match != null) {
            val (id) = match

            articleContentList.add(ImageBlock.fromInlineImage(article?.inlineImages?.firstOrNull { image -> image.id == id }))
        } else {
            // Any other non-blank src becomes a URL image, and a blank or missing src adds no
            // block.
            if (it.hasAttr("src")) {
                it.attr("src").nullIfBlank()?.let {
                    articleContentList.add(ImageBlock.fromUrl(it))
                }
            }

        }
        return replacedTextAfterNewText
    }

    private fun handleImageWithCaption(it: Element, replacedText: String): String {
        var nullableText = replacedText
        nullableText = addTextItem(nullableText, this)

        // A LinkBlock needs a non-blank src. imgsrc is kept only when it parses as an HTTP URL, in
        // OkHttp's normalized form. The caption is passed as is, even when empty.
        if (it.hasAttr("src")) {
            val nullableSrcAttribute = it.attr("src").nullIfBlank()
            if (nullableSrcAttribute != null) {
                val nullableImgAttribute = if(it.hasAttr("imgsrc")) {
                    it.attr("imgsrc").nullIfBlank()?.toHttpUrlOrNull()?.toString()
                } else {
                    null
                }

                val nullableCaptionAttribute = if(it.hasAttr("caption")) { it.attr("caption") } else { null }

                articleContentList.add(LinkBlock(
                            nullableSrcAttribute,
                            nullableImgAttribute,
                            nullableCaptionAttribute))
            }
        }
        return nullableText
    }

    private fun handleTable(it: Element, replacedText: String): String {
        val newText = addTextItem(replacedText, this)

        // The table is shown in a WebView with the style sheet below. injectMobileStyle true sets
        // disableConsentPlaceholder on that block.
        val tableHtml = it.outerHtml().replace("src=\"//", "src=\"https://")

        val css = """<style>
table {
  margin:20px 0;
  font:12px/16px Arial,sans-serif;
  border-collapse: collapse;
  margin-bottom:2px;
  width: auto;
}

th {
  text-align: left;
  font-weight:bold;
  text-transform:uppercase;
}

td {
  text-align: right;
}

td, th {
  padding: 8px;
  border-bottom:1px solid #ccc;
  padding:8px 20px 8px 10px;
}

tr:nth-child(even) {
  background-color: #f7f7f7;
}

tr:nth-child(odd) {
  background-color: #ffffff;
}
</style>"""

        addHtmlItem(articleContentList, tableHtml, css, true)

        return newText
    }

    private fun handleToolBox(it: Element, article: Article?, replacedText: String): String {
        // With no article or no toolbox of matching id, the element is dropped and the pending
        // text is carried on unflushed.
        if (article == null) {
            return replacedText
        }
        val item = article.toolBoxes?.firstOrNull { box -> box.id.toString() == it.attr("id") } ?: return replacedText

        var nullableReplacedText = replacedText
        // toolboxSource selects which embed code field to use. Unknown sources are reported to
        // Crashlytics and replaced by a desktop link, and they leave embedCode null.
        val embedCode = when (item.toolboxSource) {
            "otherTool" -> item.otherToolsCode
            "fbTool" -> item.facebookEmbedCode
            "watchEmbeddedCode" -> item.watchEmbeddedCode
            "embeddedCode" -> item.socialMediaEmbeddedCode
            else -> {
                // Unsupported toolbox sources are reported and replaced by a link to the desktop article
                val crashlytics = Firebase.crashlytics
                crashlytics.log("E/ArticleContentHtmlParser: used in article: ${article.resolveId()}")
                crashlytics.log("E/ArticleContentHtmlParser: toolbox id: ${item.id}")
                crashlytics.log("E/ArticleContentHtmlParser: toolbox: $item")
                crashlytics.recordException(Exception("E/ArticleContentHtmlParser: Unsupported toolboxSource: ${item.toolboxSource}"))

                nullableReplacedText = article.appendDesktopLink(this, addTextItem(replacedText, this))
                null
            }
        }

        // A null or blank embed code returns the text as it stands, which in the unknown-source
        // case has already been flushed.
        val embed = embedCode?.let { parseEmbedCode(it, this) } ?: return nullableReplacedText

        return when {
            // Embeds matching isSoundCloudEmbed are not shown. They are replaced by a desktop link
            // when the article has a valid desktop URL.
            embed.isSoundCloudEmbed -> {
                article.appendDesktopLink(this, replacedText)
            }
            else -> {
                val replacedTextAfterNewText = addTextItem(replacedText, this)

                // Rich-text embeds are converted like body HTML, starting from "". Their text is
                // flushed as its own TextBlock, and "" is returned.
                if (embed.getTrimmed()) {
                    addTextItem(convertElements(embed.getRichText(), "", article), this)
                } else {
                    // Everything else gets sent to the webview
                    addHtmlItem(articleContentList, embed.getOriginalHtml())
                    replacedTextAfterNewText
                }
            }
        }
    }

    /**
     * Adds a UrlBlock only when desktopUrl parses as an HttpUrl, flushing the pending text first.
     * Otherwise the text comes back untouched.
     */
    private fun Article?.appendDesktopLink(target: ArticleContentHtmlParser, text: String): String {
        var replacedText = text
        this?.desktopUrl?.let {
            it.toHttpUrlOrNull()?.let {
                replacedText = addTextItem(replacedText, target)
                target.articleContentList.add(UrlBlock(it))
            }
        }

        return replacedText
    }

    /**
     * Carries the https-fixed embed HTML, its parsed top-level elements, and whether it should be
     * shown as rich text.
     */
    class HtmlPayload(private val originalHtml: String, private val richText: Elements?, private val trimmed: Boolean) {
        fun getRichText(): Elements? = richText

        fun getTrimmed(): Boolean  = trimmed

        fun getOriginalHtml(): String  = originalHtml
    }

    /**
     * Parses the embed without renaming divs or unwrapping spans, and keeps only the first iframe.
     * Any button or select forces a WebView. Otherwise rich text is chosen when there is an
     * iframe, a blockquote or no script. So iframe plus script gives rich text, script alone gives
     * a WebView, and script plus blockquote gives rich text.
     */
    private fun parseEmbedCode(embedCode: String, embedParser: ArticleContentHtmlParser): HtmlPayload? {
        val parseEmbedCode = embedCode.nullIfBlank()

        if (parseEmbedCode != null) {
            val hax = parseEmbedCode.replace("src=\"//", "src=\"https://")
            val embed = with(embedParser) {
                hax.parseAndSelect("*:root", exchangeDivTags = false, unwrapSpans = false, unwrapEmptyDivsIfDomContainsScript = false, removeIframesThatAreNotTheFirst = true)
            }

            val containsIframe = embed?.select("iframe")?.isNotEmpty() ?: false
            val containsJsInjection = embed?.select("script")?.isNotEmpty() ?: false
            val containsBlockquote = embed?.select("blockquote")?.isNotEmpty() ?: false
            val containsSelectOrButton = embed?.select("button,select")?.isNotEmpty() ?: false
            val shouldRenderAsRichText = !containsSelectOrButton &&
                    (containsIframe || (!containsIframe && !containsJsInjection) || containsBlockquote)

            return HtmlPayload(hax, embed, shouldRenderAsRichText)
        }

        return null
    }

    private val HtmlPayload.isSoundCloudEmbed: Boolean
        get() = listOf("soundcloud.com/player").any { this.getOriginalHtml().contains(it, true) }

    private fun handleUnorderedList(it: Element, replacedText: String): String {
        var nullableText = replacedText
        nullableText = addTextItem(nullableText, this)
        // The list's child elements, normally its items, go into a ListBlock; handleOrderedList
        // does the same with the ordered flag set to true.
        val contents = it.children().select("*:root")
        articleContentList.add(ListBlock(contents))
        return nullableText
    }

    private fun handleOrderedList(it: Element, replacedText: String): String {
        var nullableText = replacedText
        nullableText = addTextItem(nullableText, this)
        val contents = it.children().select("*:root")
        articleContentList.add(ListBlock(contents, true))
        return nullableText
    }

    private fun handleQuoteBox(it: Element, article: Article?, replacedText: String): String {
        var nullableReplacedText = replacedText
        // Same id matching as handleFactsBox. A quote box needs non-blank text, and a review box
        // below needs non-blank info.
        val item = article?.quoteBoxes?.firstOrNull { box -> box.id.toString() == it.attr("id") }
        if (!item?.text.isNullOrBlank()) {
            nullableReplacedText = addTextItem(nullableReplacedText, this)
            articleContentList.add(QuoteBlock.create(item))
        }
        return nullableReplacedText
    }

    private fun handleReviewBox(it: Element, article: Article?, replacedText: String): String {
        var nullableReplacedText = replacedText
        val item = article?.reviewBoxes?.firstOrNull { box -> box.id.toString() == it.attr("id") }
        if (!item?.info.isNullOrBlank()) {
            nullableReplacedText = addTextItem(nullableReplacedText, this)
            articleContentList.add(ReviewBlock.create(item))
        }
        return nullableReplacedText
    }

    companion object {

        /**
         * Only the first iframe is changed. Its width becomes 100%, and its height becomes
         * newHeight or the old integer height times 1.25, so height "200" becomes "250.0". A
         * non-integer height like "200px" is left as is. On failure the error is logged and the
         * input HTML is returned.
         */
        fun resizeIframe(html: String, newHeight: Int? = null): String {
            var resizedHtml: String? = null
            try {
                val doc = Jsoup.parse(html).select("*:root")

                doc.select("iframe").firstOrNull()?.let {
                    it.attr("width", "100%")

                    val height = it.attr("height").toIntOrNull()
                    val resizedHeight: Number? = newHeight ?: height?.times(1.25)

                    resizedHeight?.let { h -> it.attr("height", "$h") }
                }

                resizedHtml = doc.outerHtml()
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, JPWebView.TAG, e, "")
            }

            return resizedHtml ?: html
        }

    }

    /**
     * Wraps HTML in a full document for a WebViewBlock, with iframes resized. Blank input, input
     * with only scripts, or a parse failure adds nothing.
     */
    private fun addHtmlItem(list: MutableList<ArticleContentItem>, html: String, style: String? = null, injectMobileStyle: Boolean = false) {
        val wrappedHtml: String? = try {
            val trimmedHtml = html.trim().nullIfBlank()
            if (trimmedHtml != null) {
                val dom = Jsoup.parseBodyFragment(trimmedHtml)
                // Matches only style attributes containing "display:none" with no space after the
                // colon.
                dom.select("*[style*=display:none]").remove()
                dom.select("a").removeAttr("style")

                // Nothing but scripts, nothing to show
                if (dom.body().children().select(":not(script)").size == 0) {
                    return
                }

                // The fixed width rule goes in first, then any caller style, so caller rules
                // appear later in head.
                dom.head().append("<style>.instagram-media { min-width: 180px !important; }</style>")
                if (style != null) {
                    dom.head().append(style)
                }
                dom.outputSettings().prettyPrint(true).syntax(Document.OutputSettings.Syntax.html)
                dom.outerHtml()
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

        if (wrappedHtml != null) {
            list.add(WebViewBlock(resizeIframe(wrappedHtml), disableConsentPlaceholder = injectMobileStyle))
        }
    }

    /**
     * The steps run in a fixed order: ignored elements and image captions are removed, divs are
     * processed, spans unwrapped and extra iframes removed, and special tags are split out last so
     * they see the final tree. An empty selection or any exception returns null.
     */
    private fun String.parseAndSelect(
            cssQuery: String,
            exchangeDivTags: Boolean = true,
            unwrapSpans: Boolean = true,
            unwrapEmptyDivsIfDomContainsScript: Boolean = true,
            removeIframesThatAreNotTheFirst: Boolean = false): Elements? {
        try {
            val jsoup = Jsoup.parseBodyFragment(this)

            // Elements that are not meant to be shown in the app
            jsoup.select(".native-app-ignore").remove()

            jsoup.select("*.inline-image-caption").remove()

            // When unwrapEmptyDivsIfDomContainsScript is false, empty divs are unwrapped only if
            // the fragment contains no script.
            processDivs(jsoup, exchangeDivTags, unwrapEmptyDivsIfDomContainsScript || jsoup.select("script").isEmpty())

            if (unwrapSpans) { unwrapSpans(jsoup) }

            if (removeIframesThatAreNotTheFirst) { jsoup.select("iframe").forEachIndexed { i, iframe -> if (i > 0) { iframe.remove() } } }

            unwrapSpecialTags(jsoup, this@ArticleContentHtmlParser)

            jsoup.outputSettings().prettyPrint(true).syntax(Document.OutputSettings.Syntax.html)
            val newHtmlString = jsoup.body().children().select(cssQuery)
            return if (newHtmlString.isEmpty()) null else newHtmlString
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The filter comes down to "own text is blank", so <div><p>x</p></div> becomes <p>x</p>, while
     * <div>x<p>y</p></div> is kept. Remaining divs lose every attribute and are renamed to <a>.
     */
    private fun processDivs(jsoup: Document, exchangeDivTags: Boolean, unwrapEmptyDivs: Boolean) {
        // Unwrap divs without text of their own, keeping their content
        if (unwrapEmptyDivs) {
            jsoup.select("div").filter { !it.hasText() || it.ownText().isNullOrBlank() }.forEach {
                it.unwrap()
            }
        }

        // Strip all attributes from divs and turn them into <a> tags
        if (exchangeDivTags) {
            jsoup.select("div").forEach {
                it.attributes().removeAll { true }
            }
            jsoup.select("div").tagName("a")
        }
    }

    /**
     * Lifts the first special element out of its parent. The parent's inner HTML is split at the
     * special element's HTML, the first piece stays in the parent, and the special element and
     * later pieces follow as siblings. Example: <p>a<img src="x">b</p> becomes <p>a</p><img
     * src="x">b. The method recurses until the first special element sits directly in body.
     */
    private fun unwrapSpecialTags(jsoup: Element, parser: ArticleContentHtmlParser) {
        val quoteBoxes = jsoup.select(parser.specialTagQuery)
        quoteBoxes.firstOrNull()?.let { qBox ->
            qBox.parent()?.let {
                val textWithoutTheSplittingQuoteBox = it.clone()
                val tag = textWithoutTheSplittingQuoteBox.tagName()
                val attrs = it.attributes()

                //E.g. "<div id=\"yADA99yHEs\" class=\"fakta-element\">"
                val openTag = "<$tag${if (attrs.isEmpty) { "" } else { " $attrs" }}>"

                //E.g. "</div>"
                val closeTag = "</$tag>"

                // The html of the special element the parent gets split at
                val splittingElementHtml = qBox.outerHtml()

                // Once the first special element's parent is body, recursion ends.
                if (tag != "body") {
                    textWithoutTheSplittingQuoteBox.html().split(splittingElementHtml).also { splitFakta ->
                        // Each piece goes right after the parent, so the pieces are inserted last first
                        splitFakta.withIndex().reversed().forEach { (i, fakta) ->
                            val factaCleaned = fakta.removePrefix(openTag).removeSuffix(closeTag)
                            // In reverse order, the last piece is inserted first. Each middle
                            // piece is preceded by a copy of the special element, because split
                            // consumed every identical occurrence.
                            when (i) {
                                0 -> {
                                    it.html(factaCleaned)
                                    it.after(splittingElementHtml)
                                }
                                splitFakta.size - 1 -> it.after(factaCleaned)
                                else -> {
                                    it.after(splittingElementHtml)
                                    it.after(factaCleaned)
                                }
                            }
                        }
                    }
                    unwrapSpecialTags(jsoup, parser)
                }
            }
        }
    }

    // Unwrap all span elements, keeping their content
    private fun unwrapSpans(jsoup: Document) {
        // Applies to every span in the document, nested ones included.
        jsoup.select("span").unwrap()
    }
}
