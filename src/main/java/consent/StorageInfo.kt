package consent

/**
 * A link to a storage disclosure, as the content of a details row.
 */
data class StorageInfo(val url: String) : DetailRow.Content
