/*
 * Common type for byline items, whose viewType selects the adapter's holder.
 */
package app.byline

interface BylineContent {
    val viewType: Int
}
