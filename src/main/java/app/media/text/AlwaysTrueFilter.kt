package app.media.text

import html.HtmlNode

/**
 * This filter accepts every node. It holds no state, so one shared instance serves all callers.
 */
private object AlwaysTrueFilter : (HtmlNode) -> Boolean {
    override fun invoke(node: HtmlNode): Boolean = true
}
