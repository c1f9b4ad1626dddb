/*
 * A jsoup Node predicate that accepts every node it is given.
 */
package app.media.text

import org.jsoup.nodes.Node

private object AlwaysTrueFilter : (Node) -> Boolean {
    override fun invoke(node: Node): Boolean = true
}
