/*
 * Passes a loaded menu to the service's insertMenuInRoom when invoked, which fits the loader's
 * handler slot.
 */
package app.network.bff

import dk.jp.android.entities.capi.menu.Menu

class MenuResultHandler(private val service: BFFService) : suspend (Menu) -> Unit {
    override suspend operator fun invoke(menu: Menu) {
        service.insertMenuInRoom(menu)
    }
}
