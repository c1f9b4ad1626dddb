/*
 * Supplies a cookie card: items through success or error callbacks, dialog texts and button
 * labels, and a dismiss hook.
 */
package ui.cookiecard

import consent.CookieCardItem

interface CookieCardDataSource {
    fun loadItems(onLoaded: (List<CookieCardItem>) -> Unit, onError: () -> Unit)
    fun getTitle():String
    fun getMessage():String
    fun getConfirmLabel():String
    fun getCancelLabel():String
    fun onDismiss()
}
