package consent

/**
 * Everything the predefined layers show: styles, texts, the first layer and the second layer.
 */
class ConsentSettings internal constructor(
    val customization: CustomizationStyles,
    val strings: TemplateConfig,
    internal val ui: UiConfig,
    internal val text: TextConfig,
)
