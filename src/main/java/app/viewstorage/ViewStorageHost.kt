/*
 * Implemented by an item view that holds one StorageView, letting holders read or replace it and
 * bind a factory with a ViewState.
 */
package app.viewstorage

interface ViewStorageHost {
    fun getRecyclerViewViewStorageViewInterface(): StorageView?
    fun setRecyclerViewViewStorageView(recyclerViewViewStorageViewInterface: StorageView)
    fun bindFactory(viewFactory: ViewFactory?, state: ViewState)
}
