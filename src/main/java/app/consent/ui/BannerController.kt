/*
 * Builds a consent banner inside an AlertDialog and switches it between its first and second
 * layers. The init block creates a hidden container, a layer attached to it and a dialog wrapping
 * the layer's view, then prepares the layer. showFirstLayer and showSecondLayer assemble layer
 * data from the settings, the UiHolder and one shared toggle registry, and pass it to the
 * container. requestDismiss routes teardown through the layer's dismiss callback into
 * dismissDialogEffectively, which releases the registry and drops every view reference, so the
 * show methods must run before dismissal.
 */
package app.consent.ui

import android.content.Context
import android.content.res.Configuration
import android.view.View
import androidx.appcompat.app.AlertDialog
import banner.BannerContainerView
import coordination.BannerCoordinator
import banner.BannerLayer
import banner.BannerLayerImpl
import coordination.LayerEventListener
import no.energiwatch.R
import core.UiHolder
import firstlayer.FirstLayerData
import secondlayer.SecondLayerData
import theming.UiTheme
import toggle.ToggleRegistry
import toggle.UiDisposableImpl

class BannerController(
    private val context: Context,
    private val theme: UiTheme,
    private val bannerSettings: BannerSettings?,
    customOverlayColor: Int?,
    slideTransitionEnabled: Boolean,
    private val coordinator: BannerCoordinator,
    private val uiHolder: UiHolder,
) {

    /**
     * Lazy, so it is computed once on first use; a later rotation does not change what the layers
     * receive.
     */
    private val landscapeOrTablet by lazy { isLandscape() || isTablet() }
    /**
     * Falls back to BOTH when the settings, the general style or links are null.
     */
    private val layerMode by lazy {
        bannerSettings?.generalStyleSettings?.links
            ?: LayerMode.BOTH
    }

    /**
     * Shared by the data of both layers; released and set to null on teardown.
     */
    private var disposable: ToggleRegistry? = UiDisposableImpl()
    private var layer: BannerLayer? = null
    private var container: BannerContainerView? = null

    private var dialog: AlertDialog? = null

    init {
        container = BannerContainerView(context, theme).also {
            it.id = R.id.ucBannerContainer
            it.visibility = View.INVISIBLE
            layer = BannerLayerImpl(
                context = it.context,
                theme = theme,
                customOverlayColor = customOverlayColor,
                parentLayout = it,
                isSlideTransitionEnabled = slideTransitionEnabled,
            )
        }

        // layer was assigned just above. Closing the dialog converts the locale provider's close
        // response and reports it to the coordinator.
        dialog = DialogFactory.create(context, layer!!.view, true) {
            val closeResponse = uiHolder.localeProvider.close().toUiResponse()
            coordinator.onConsentResponse(closeResponse)
        }

        layer?.prepare()
    }

    /**
     * With a layer present, teardown waits until the layer calls back; without one it runs at
     * once.
     */
    fun requestDismiss() {
        val layer = this.layer

        if (layer != null) {
            layer.setDismissCallback(::dismissDialogEffectively)
        } else {
            dismissDialogEffectively()
        }
    }

    /**
     * Because every step uses null-safe calls and then clears the field, a repeated call does
     * nothing.
     */
    fun dismissDialogEffectively() {
        disposable?.release()
        disposable = null

        dialog?.dismiss()
        dialog = null

        container = null
        layer = null
    }

    fun isLandscape() = (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    /**
     * Masks the screen size bits, so LARGE and XLARGE screens both count as tablets.
     */
    fun isTablet() = (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE

    fun showFirstLayer(layout: LayerLayout) {
        val layerData = FirstLayerData(
            layout = layout,
            uiConfig = uiHolder.settings.config.uiConfig,
            localeProvider = uiHolder.localeProvider,
            layoutConfig = uiHolder.settings.config.templateConfig.layoutConfig,
            theme = theme,
            logo = bannerSettings?.generalStyleSettings?.logo,
            firstLayerStyleSettings = bannerSettings?.firstLayerStyleSettings,
            coordinator = coordinator,
            disposable = disposable!!,
            landscapeOrTablet = landscapeOrTablet,
            layerMode = layerMode
        )
        // A null colour or radius is passed on to the container unchanged.
        val backgroundColor = bannerSettings?.firstLayerStyleSettings?.backgroundColor
        val cornerRadius = bannerSettings?.firstLayerStyleSettings?.cornerRadius
        container?.showFirstLayer(layerData, layout, backgroundColor, cornerRadius)
    }

    fun showSecondLayer(listener: LayerEventListener) {
        bannerSettings?.reset()
        val layerData = SecondLayerData(
            context = context,
            disposable = disposable!!,
            localeProvider = uiHolder.localeProvider,
            consentHandler = uiHolder.consentHandler,
            textConfig = uiHolder.settings.config.textConfig,
            controllerId = uiHolder.settings.controllerId,
            additionalData = null,
            layerEventListener = listener,
            logo = bannerSettings?.generalStyleSettings?.logo,
            templateConfig = uiHolder.settings.config.templateConfig,
            theme = theme,
            landscapeOrTablet = landscapeOrTablet,
            coordinator = coordinator,
            layerMode = layerMode
        )
        container?.showSecondLayer(layerData)
    }
}
