package texts

/**
 * Texts of the details views in the layer's language.
 */
data class Labels(
    val objectionText: String,
    val storageLabels: StorageLabels,
) {
    data class StorageLabels(
        val title: String,
        val maximumStorageDuration: String,
        val usesNonCookieAccess: String,
        val usesCookies: String,
        val cookieRefresh: String,
        val yes: String,
        val no: String,
    )
}
