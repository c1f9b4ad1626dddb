/*
 * Keeps StorageView instances keyed by list position and applies one lifecycle call to every
 * stored view at once. Adding or toggling resumes a view before storing it. destroyViews destroys
 * all views and then empties the map, while clearViews only empties it.
 */
package app.viewstorage

class ViewStorage {
    val views = mutableMapOf<Int, StorageView>()

    // A view that was visible leaves the storage, any other one is kept
    fun toggleView(position: Int, view: StorageView) {
        // Visibility is read before resume(), so the decision uses the state the view arrived
        // with.
        val isVisible = view.isVisible()
        view.resume()
        if (isVisible) {
            views.remove(position)
        } else
            views[position] = view
    }

    fun addView(position: Int, view: StorageView) {
        view.resume()
        // Replaces any view already stored at this position.
        views[position] = view
    }


    fun clearViews() {
        views.clear()
    }

    fun getView(position: Int) = views[position]

    fun activateViews() {
        views.values.forEach {
            it.activate()
        }
    }

    fun destroyViews() {
        views.values.forEach {
            it.destroy2()
        }
        views.clear()
    }

    fun deactivateViews() {
        views.values.forEach {
            it.pause()
        }
    }

    fun hideViews() {
        views.values.forEach {
            it.hide()
        }
    }
}
