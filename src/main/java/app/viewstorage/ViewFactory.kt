/*
 * Builds a StorageView for a given Context; the result may be null.
 */
package app.viewstorage

import android.content.Context

interface ViewFactory {
    fun createView(selectedContext: Context): StorageView?
}
