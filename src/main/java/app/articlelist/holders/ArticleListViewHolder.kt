package app.articlelist.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of every row holder in an article list; isExpanded is reset whenever a row gets new content.
 */
abstract class ArticleListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var isExpanded = false
}
