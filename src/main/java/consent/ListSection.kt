package consent

/**
 * The purposes tab's blocks.
 */
data class ListSection(override val blocks: List<SettingsBlock>) : SettingsSection.Content
