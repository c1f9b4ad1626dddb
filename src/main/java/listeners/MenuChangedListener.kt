package listeners

import dk.jp.android.entities.capi.menu.Menu

/**
 * Told by the data repository whenever the synced menu changes.
 */
interface MenuChangedListener {
    fun onMenuChanged(menu: Menu?)
}
