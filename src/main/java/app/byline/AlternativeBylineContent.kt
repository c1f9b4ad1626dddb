/*
 * Byline item that shows an alternative byline text under view type 4.
 */
package app.byline

class AlternativeBylineContent(val alternativeByline: String): BylineContent {
    override val viewType = 4
}
