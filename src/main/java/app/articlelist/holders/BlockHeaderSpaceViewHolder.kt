package app.articlelist.holders

import android.graphics.Color
import android.view.View
import activityutils.parseColorOrNull
import articlelist.FrontpageListContent

/**
 * The gap below the last article of a zone, in the front page's background colour.
 */
class BlockHeaderSpaceViewHolder(itemView: View) : ArticleListViewHolder(itemView) {
    fun bind(space: FrontpageListContent) {
        isExpanded = false
        itemView.setBackgroundColor(
            space.frontpageMetadata?.frontpageBackgroundColor?.parseColorOrNull() ?: Color.TRANSPARENT
        )
    }
}
