/*
 * Binds no article content itself and exposes the StorageView held by its item view, if that item
 * view is a ViewStorageHost. bindView readies that view and passes it to the caller. Attaching to
 * the window hands it viewFactory and attaches it. Recycling reactivates it.
 */
package app.viewstorage

import android.view.View
import app.article.holders.ArticleContentHolder
import quasatix.ArticleContentItem

class RecyclerViewStorageHolder(view : View) : ArticleContentHolder(view), ViewStorageListener {
    /**
     * Null when the item view does not implement ViewStorageHost; every storage call below then
     * does nothing.
     */
    val storageHost = itemView as? ViewStorageHost
    /**
     * Read from the host on each access, so a view set later through
     * setRecyclerViewViewStorageView is picked up.
     */
    val storedView get() = storageHost?.getRecyclerViewViewStorageViewInterface()
    var viewFactory: ViewFactory? = null

    override fun bind(content : ArticleContentItem) {
        setExpandable(false)
    }

    override fun onRecycled() {
        storedView?.activate()
    }

    override fun bindView(
        position: Int,
        handleView: (StorageView) -> Unit,
    ) {
        setExpandable(false)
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
