package consent

/**
 * Everything the TCF second layer shows: header, buttons and its tabs.
 */
internal data class TextConfig(
    val layout: FirstLayerConfig,
    val options: ButtonLayoutConfig,
    val sections: List<SettingsSection>,
)
