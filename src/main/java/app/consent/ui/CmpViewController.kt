/*
 * Shows the consent layers and passes the user's response to a caller's callback. showLayer stores
 * the callback, loads the predefined UI on the activity, then shows the first layer through a
 * BannerController that is built only once. That controller is kept until dispose, which the view
 * listener runs after passing on a response, so the callback is cleared once it has fired.
 */
package app.consent.ui

import android.content.Context
import app.ext.getActivity
import app.ext.openUrl
import app.ext.runOnActivity
import configuration.PredefinedUiConfig
import coordination.BannerCoordinator
import coordination.LayerEventListener
import listeners.PredefinedUiListener
import predefined.PredefinedUi
import predefined.PredefinedUiHolder
import theming.UiTheme

class CmpViewController(

  val context: Context,

  val settings: BannerSettings?,
) {

  private var consentLayer: BannerController? = null

  private var callback: ((UsercentricsConsentUserResponse?) -> Unit)? = null

  fun show(callback: (UsercentricsConsentUserResponse?) -> Unit) {
    val layerLayout = settings?.firstLayer?.layout ?: LayerLayout.Banner
    showLayer(layerLayout, callback)
  }

  fun showLayer(layout: LayerLayout, callback: (UsercentricsConsentUserResponse?) -> Unit) {
    // Kept in a field so ViewEventListener can invoke it later; a new call replaces any earlier
    // callback.
    this.callback = callback
    val sdkInstance = UsercentricsFacade.getSdk()
    context.runOnActivity {
      sdkInstance.loadPredefinedUi(context, settings?.settingsId, layout.layerName) { predefinedUIFactoryHolder ->
        getOrCreateLayer(
          sdkInstance,
          settings?.firstLayer?.overlayColor,
          layout == LayerLayout.Banner,
          predefinedUIFactoryHolder
        ).showFirstLayer(layout)
      }
    }
  }

  private fun getOrCreateLayer(
    usercentricsSDK: UsercentricsInstance2,
    customOverlayColor: Int?,
    slideTransitionEnabled: Boolean,
    predefinedUIFactoryHolder: PredefinedUiHolder
  ): BannerController {
    // Only the first call builds the controller and starts the predefined UI; later calls reuse it
    // and ignore their own overlay colour and transition flag.
    var layer = consentLayer
    if (layer == null) {
      val uiHolder = predefinedUIFactoryHolder.getUiHolder()
      initPredefinedUi(usercentricsSDK, predefinedUIFactoryHolder.getConfig())
      val consentTheme = uiHolder.config.settings.theme
      val theme = UiTheme.fromTheme(consentTheme, settings?.theme)
      layer = BannerController(
        context.getActivity(),
        theme,
        settings,
        customOverlayColor,
        slideTransitionEnabled,
        ViewEventListener(),
        uiHolder
      )
      consentLayer = layer
    }
    return layer
  }

  fun dispose() {
    consentLayer?.requestDismiss()
    consentLayer = null
    callback = null
    clearUi()
  }

  private inner class ViewEventListener : BannerCoordinator {

    override fun onConsentResponse(response: UsercentricsConsentUserResponse?) {
      callback?.invoke(response)
      callback = null
      // dispose also drops the controller and clears the predefined UI, so the next show builds a
      // fresh layer.
      dispose()
    }

    override fun onUrlClicked(url: String?) {
      // A null URL is passed on as an empty string.
      context.openUrl(url ?: "")
    }

    override fun onInitialState(initialState: LayerEventListener) {
      consentLayer?.showSecondLayer(initialState)
    }
  }

  private fun initPredefinedUi(sdk: UsercentricsInstance2, config: PredefinedUiConfig?) {
    if (config == null) return
    PredefinedUi.show(
      config.settingsId, config.style, PredefinedUiListener(sdk)
    )
  }

  private fun clearUi() {
    PredefinedUi.clear()
  }
}
