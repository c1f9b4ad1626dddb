/*
 * Holder-side contract for stored views that also receives window attach and detach events for the
 * item view.
 */
package app.viewstorage

import android.view.View

interface ViewStorageListener : View.OnAttachStateChangeListener {
    fun bindView(position: Int, handleView: (StorageView) -> Unit)
    fun setRecyclerViewViewStorageView(recyclerViewViewStorageViewInterface: StorageView)
    fun onRecycled()
}
