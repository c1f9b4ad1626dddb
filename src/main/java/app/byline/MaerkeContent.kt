/*
 * Byline item that carries a brand text, rendered under view type 3.
 */
package app.byline

class MaerkeContent(val maerke: String): BylineContent {
    override val viewType = 3
}
