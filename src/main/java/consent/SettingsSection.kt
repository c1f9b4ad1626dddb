package consent

/**
 * A tab of the second layer: its title and its blocks.
 */
data class SettingsSection(
    val title: String,
    val content: Content,
) {
    sealed interface Content {
        val blocks: List<SettingsBlock>
    }
}
