package consent

/**
 * Plain text content of a details row.
 */
data class TextBlock(val text: String) : DetailRow.Content
