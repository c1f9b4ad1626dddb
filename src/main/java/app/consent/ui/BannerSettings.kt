package app.consent.ui

import theming.UiTheme

/**
 * The app's styling of the consent layers; [firstLayer] is the first layer's style.
 */
class BannerSettings(
    val settingsId: String?,
    val generalStyleSettings: GeneralStyleSettings?,
    val firstLayerStyleSettings: FirstLayerStyleSettings?,
    val theme: UiTheme?,
) {
    val firstLayer: FirstLayerStyleSettings? get() = firstLayerStyleSettings

    /** The settings hold no per-layer state, so the second layer starts from them as given. */
    fun reset() = Unit
}
