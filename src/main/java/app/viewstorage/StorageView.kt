/*
 * Lifecycle operations that ViewStorage and the list holders call on a stored view.
 */
package app.viewstorage

interface StorageView {
    fun activate()
    fun destroy2()
    fun hide()
    fun pause()

    fun prepare()

    fun resume()

    fun setContent(viewFactory: ViewFactory?): Boolean
    fun isVisible(): Boolean

    fun attach()
}
