package consent

/**
 * A purpose's description and its illustrations, as a card's content.
 */
data class PurposeList(
    val description: String,
    val illustrations: List<String>,
) : SectionItem.Content
