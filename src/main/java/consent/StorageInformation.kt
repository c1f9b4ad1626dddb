package consent

/**
 * What the cookie dialog shows about a service's device storage: texts, labels and the cards.
 */
data class StorageInformation(
    val title: String,
    val message: String,
    val confirmLabel: String,
    val cancelLabel: String,
    val items: List<CookieCardItem>,
)
