package consent

/**
 * A titled row of a details view.
 */
data class DetailRow(
    val title: String,
    val content: Content,
) {
    sealed interface Content
}
