/*
 * Declares what an article list adapter must provide beyond RecyclerView.Adapter: a loading-state
 * flow, content replacement with per-position row types, and control of stored views. It also
 * brings in ListDiffing, whose dispatchDiff the subclass calls on content changes.
 */
package app.articlelist

import activityutils.ListDiffing
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import app.articlelist.holders.ArticleListViewHolder
import kotlinx.coroutines.flow.MutableStateFlow

abstract class ArticleListAdapterBase : RecyclerView.Adapter<ArticleListViewHolder>(), ListDiffing {

    abstract val loadingFlow: MutableStateFlow<Boolean>

    abstract fun release()

    abstract fun pauseViewStorage()

    abstract fun refreshContent()

    abstract fun isEmpty2(): Boolean

    abstract fun updateContent(
        context: Context?,
        updatedArticleListContent: List<Any>,
        updatedPositionTemplates: Map<Int, ArticleType>
    )
}
