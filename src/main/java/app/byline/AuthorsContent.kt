/*
 * Byline item that holds several authors, rendered under view type 2.
 */
package app.byline

import dk.jp.android.entities.capi.article.publishData.Author

class AuthorsContent(val authors: List<Author>): BylineContent {
    override val viewType = 2
}
