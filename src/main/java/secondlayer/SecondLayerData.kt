package secondlayer

import android.content.Context
import app.consent.ui.Image
import app.consent.ui.LayerMode
import coordination.BannerCoordinator
import coordination.LayerEventListener
import core.ConsentHandler
import core.LayerTexts
import core.TemplateConfig
import theming.UiTheme
import toggle.ToggleRegistry

/** What the second layer shows: the categories and services with their toggles, and where its events go. */
internal class SecondLayerData(
    val context: Context,
    val disposable: ToggleRegistry,
    val localeProvider: ConsentHandler,
    val consentHandler: ConsentHandler,
    val textConfig: LayerTexts,
    val controllerId: String,
    val additionalData: Any?,
    val layerEventListener: LayerEventListener,
    val logo: Image?,
    val templateConfig: TemplateConfig,
    val theme: UiTheme,
    val landscapeOrTablet: Boolean,
    val coordinator: BannerCoordinator,
    val layerMode: LayerMode,
)
