/*
 * List holder that exposes the StorageView held by its item view, if that item view is a
 * ViewStorageHost. setContent records a factory and collapses the holder. On attach to the window,
 * the stored view gets that factory and is attached. bindView readies the view for the caller, and
 * recycling reactivates it.
 */
package app.viewstorage

import android.view.View
import app.articlelist.holders.ArticleListViewHolder

class ViewStorageOwnerHolder(view: View) : ArticleListViewHolder(view),
    ViewStorageListener {
    /**
     * Null when the item view is not a ViewStorageHost, so every storage call below then does
     * nothing.
     */
    val storageHost = itemView as? ViewStorageHost
    val storedView get() = storageHost?.getRecyclerViewViewStorageViewInterface()
    var viewFactory: ViewFactory? = null

    /**
     * Only records the factory; the stored view receives it on the next onViewAttachedToWindow.
     */
    fun setContent(content: ViewFactory) {
        isExpanded = false
        viewFactory = content
    }

    override fun onRecycled() {
        storedView?.activate()
    }

    override fun bindView(
        position: Int,
        handleView: (StorageView) -> Unit,
    ) {
        isExpanded = false
        storedView?.let {
            it.prepare()
            handleView(it)
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        storageHost?.getRecyclerViewViewStorageViewInterface()?.let {
            it.setContent(viewFactory)
            it.attach()
        }
    }

    override fun setRecyclerViewViewStorageView(recyclerViewViewStorageViewInterface: StorageView) {
        storageHost?.setRecyclerViewViewStorageView(recyclerViewViewStorageViewInterface)
    }

    override fun onViewDetachedFromWindow(v: View) = Unit

}
