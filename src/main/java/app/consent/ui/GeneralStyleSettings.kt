/*
 * Optional style overrides shared by the banner layers, all null by default; BannerController
 * reads logo and links, defaulting links to LayerMode.BOTH.
 */
package app.consent.ui

data class GeneralStyleSettings(
    val textColor: Int? = null,
    val layerBackgroundColor: Int? = null,
    val layerBackgroundSecondaryColor: Int? = null,
    val linkColor: Int? = null,
    val tabColor: Int? = null,
    val bordersColor: Int? = null,
    val toggleStyleSettings: ToggleStyleSettings? = null,
    val font: FontSettings? = null,
    val logo: Image? = null,
    val links: LayerMode? = null,
)
