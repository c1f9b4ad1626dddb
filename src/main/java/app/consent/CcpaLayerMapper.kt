/*
 * Builds a UiConfig for one consent layer by combining the header config from buildFirstLayer with
 * the button and opt-out layout from buildCcpaLayer. Both builders read settings.e() afresh and
 * share no mutable state, so they can run in any order and each call yields new objects.
 */
package app.consent

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import components.ButtonsSpec
import components.OptOutToggles
import consent.ButtonAction
import consent.ButtonConfig
import consent.ButtonLayoutConfig
import consent.CustomizationStyles
import consent.FirstLayerConfig
import consent.OptOutToggleConfig
import consent.PoweredBy
import consent.UiConfig
import style.LogoType
import ui.LogoPosition

internal class CcpaLayerMapper(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationStyles,
    private val optOutToggleInitialValue: Boolean,
) {
    /**
     * categories is always empty here.
     */
    fun buildUiState(): UiConfig {
        return UiConfig(
            customization = buildFirstLayer(),
            context = buildCcpaLayer(),
            categories = emptyList(),
        )
    }

    fun buildFirstLayer(): FirstLayerConfig {
        // The !! throws NullPointerException when settings.e() is null, before any config is
        // built; buildCcpaLayer has the same precondition.
        val ccpa = settings.e()!!
        // The short description is passed only when ccpa.e() is true; otherwise it is null.
        val shortDescription = if (ccpa.e()) ccpa.d() else null
        // A null ccpa.a() becomes an empty string, so contentDescription is never null here.
        val contentDescription = ccpa.a() ?: ""
        val layer = settings.m()
        // Falls back to defaultPosition (LEFT) when settings.m() is null or its c() is null; for
        // example, a null settings.m() gives LEFT here and a null close icon below.
        val position = layer?.c() ?: defaultPosition
        // firstLayerCloseIcon is null when settings.m() is null, otherwise true only for LogoType.ICON.
        return FirstLayerConfig(
            title = ccpa.f(),
            shortDescription = shortDescription,
            contentDescription = contentDescription,
            links = emptyList(),
            logoPosition = position,
            logoURL = settings.j()?.e(),
            language = null,
            firstLayerCloseLink = null,
            firstLayerCloseIcon = layer?.a()?.let { it == LogoType.ICON },
        )
    }

    fun buildCcpaLayer(): ButtonLayoutConfig {
        val ccpa = settings.e()!!
        // Two buttons are defined: ok saves settings and manage opens settings management, each
        // styled from the matching customization.buttonStyles entry; ButtonsSpec supplies both the
        // vertical and the horizontal arrangement used below.
        val buttons = ButtonsSpec(
            okButton = ButtonConfig(
                title = ccpa.c(),
                action = ButtonAction.SAVE_SETTINGS,
                styles = customization.buttonStyles.saveSettings,
            ),
            manageSettingsButton = ButtonConfig(
                title = ccpa.b(),
                action = ButtonAction.MANAGE_SETTINGS,
                styles = customization.buttonStyles.manageSettings,
            ),
        )
        return ButtonLayoutConfig(
            optOutToggle = OptOutToggles.create(OptOutToggleConfig(settings.l())),
            poweredBy = if (!ccpa.j()) PoweredBy(ccpa.h()) else null,
            optOutToggleInitialValue = optOutToggleInitialValue,
            buttons = buttons.vertical,
            buttonsLandscape = buttons.horizontal,
        )
    }

    companion object {
        /**
         * Fallback used by buildFirstLayer when the layer settings give no position.
         */
        val defaultPosition = LogoPosition.LEFT
    }
}
