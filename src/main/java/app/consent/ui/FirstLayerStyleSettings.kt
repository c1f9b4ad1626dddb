/*
 * Optional style overrides for the first banner layer, all null by default; BannerController reads
 * background colour and corner radius from it.
 */
package app.consent.ui

data class FirstLayerStyleSettings(
    val headerImage: HeaderImage? = null,
    val title: TitleSettings? = null,
    val message: MessageSettings? = null,
    val buttonLayout: ButtonLayout? = null,
    val backgroundColor: Int? = null,
    val cornerRadius: Int? = null,
    val overlayColor: Int? = null,
    val layout: LayerLayout? = null,
)
