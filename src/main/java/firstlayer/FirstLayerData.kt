package firstlayer

import app.consent.ui.ButtonType
import app.consent.ui.FirstLayerStyleSettings
import app.consent.ui.Image
import app.consent.ui.LayerLayout
import app.consent.ui.LayerMode
import coordination.BannerCoordinator
import core.ConsentHandler
import core.LayerTexts
import theming.UiTheme
import toggle.ToggleRegistry

/** What the first layer shows: texts, the order of its buttons, logo and style, and where its events go. */
internal class FirstLayerData(
    val layout: LayerLayout,
    val uiConfig: LayerTexts,
    val localeProvider: ConsentHandler,
    val layoutConfig: List<ButtonType>,
    val theme: UiTheme,
    val logo: Image?,
    val firstLayerStyleSettings: FirstLayerStyleSettings?,
    val coordinator: BannerCoordinator,
    val disposable: ToggleRegistry,
    val landscapeOrTablet: Boolean,
    val layerMode: LayerMode,
)
