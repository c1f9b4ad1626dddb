package articlelist

import android.view.View
import app.articlelist.holders.ArticleListViewHolder

/**
 * A row that only shows progress (or a message) while the next page loads.
 */
class ArticleListViewHolderLoading(view: View) : ArticleListViewHolder(view)
