/*
 * Carries raw HTML, its optional parsed jsoup Elements, and a trimmed flag.
 */
package app.media.text

import org.jsoup.select.Elements

class HtmlPayload(
    val originalHtml: String,
    val richText: Elements?,
    val trimmed: Boolean,
)
