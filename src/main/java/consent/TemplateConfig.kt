package consent

import localization.Labels

/**
 * The layers' general texts; [secondLayer] holds the second layer's own texts where they differ.
 */
data class TemplateConfig(
    val consent: Labels.ConsentLabels,
    val poweredBy: String,
    val layout: LayoutConfig,
    val secondLayer: LayoutConfig?,
)
