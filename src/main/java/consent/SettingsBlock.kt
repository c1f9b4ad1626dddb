package consent

/**
 * A group of cards, titled where given, in a tab, with the controller id shown under it where given.
 */
data class SettingsBlock(
    val title: String?,
    val items: List<SectionItem>,
    val controllerInfo: ControllerInfo? = null,
)
