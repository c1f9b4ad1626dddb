package consent

/**
 * A titled section of cards.
 */
data class SectionConfig(
    val title: String,
    val items: List<ItemConfig>,
)
