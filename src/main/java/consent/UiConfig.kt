package consent

/**
 * Everything the TCF first layer shows: header, buttons and sections.
 */
internal data class UiConfig(
    val customization: FirstLayerConfig,
    val context: ButtonLayoutConfig,
    val categories: List<SectionConfig>,
)
