package consent

/**
 * The vendors tab's blocks.
 */
data class VendorList(override val blocks: List<SettingsBlock>) : SettingsSection.Content
