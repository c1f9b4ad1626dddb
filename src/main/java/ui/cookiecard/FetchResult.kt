/*
 * A CookieCardDataSource over an already fetched StorageInformation: items are handed over at once
 * and the texts are read straight from it, so loading here never calls onError.
 */
package ui.cookiecard

import consent.CookieCardItem
import consent.StorageInformation

/**
 * Feeds the cookie card view from one StorageInformation and runs onDismiss when it closes.
 */
internal class FetchResult(
    private val storageInformation: StorageInformation,
    private val onDismissed: () -> Unit,
) : CookieCardDataSource {
    /**
     * Calls onLoaded synchronously, before loadItems returns.
     */
    override fun loadItems(onLoaded: (List<CookieCardItem>) -> Unit, onError: () -> Unit) {
        onLoaded(storageInformation.items)
    }

    override fun getTitle(): String = storageInformation.title

    override fun getMessage(): String = storageInformation.message

    override fun getConfirmLabel(): String = storageInformation.confirmLabel

    override fun getCancelLabel(): String = storageInformation.cancelLabel

    /**
     * Dismissal is passed on to the callback given by whoever built this source.
     */
    override fun onDismiss() = onDismissed()
}
