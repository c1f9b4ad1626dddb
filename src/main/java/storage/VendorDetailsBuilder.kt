package storage

import consent.DetailRow
import consent.StorageInfo
import consent.TextBlock

/**
 * Builds the storage row of a details view: one line per known fact and one bullet per disclosed item. With nothing
 * known but a disclosure address, the row links to it; with nothing at all there is no row.
 */
class VendorDetailsBuilder(private val input: VendorInput, @Suppress("UNUSED_PARAMETER") isService: Boolean) {
    fun build(): DetailRow? {
        val labels = input.labels
        val lines = listOfNotNull(
            input.cookieMaxAgeSeconds?.let { "${labels.maximumStorageDuration}: $it s" },
            "${labels.usesCookies}: ${input.usesCookies.yesNo()}",
            input.cookieRefresh?.let { "${labels.cookieRefresh}: ${it.yesNo()}" },
            input.usesNonCookieAccess?.let { "${labels.usesNonCookieAccess}: ${it.yesNo()}" },
        ) + input.deviceStorage?.disclosures.orEmpty().map { "\u2022 " + (it.identifier ?: it.name ?: "") }
        if (lines.size == 1 && !input.usesCookies) {
            return input.deviceStorageDisclosureUrl?.takeIf { it.isNotBlank() }
                ?.let { DetailRow(title = labels.title, content = StorageInfo(it)) }
        }
        return DetailRow(title = labels.title, content = TextBlock(lines.joinToString("\n")))
    }

    private fun Boolean.yesNo() = if (this) input.labels.yes else input.labels.no
}
