package consent

import app.consent.ui.LinkPlacement

/**
 * A link of a consent layer; a URL link without a URL, or without a title, counts as empty.
 */
data class LinkItem(
    val title: String,
    val url: String?,
    val action: LinkType,
    val placement: LinkPlacement,
) {
    val isEmpty: Boolean
        get() = title.isBlank() || (action == LinkType.URL && url.isNullOrBlank())
}
