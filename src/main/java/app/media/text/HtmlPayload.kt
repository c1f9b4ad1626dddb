package app.media.text

import richtext.RichText

/**
 * richText is nullable, so originalHtml is the only text always present.
 */
class HtmlPayload(
    val originalHtml: String,
    val richText: RichText?,
    val trimmed: Boolean,
)
