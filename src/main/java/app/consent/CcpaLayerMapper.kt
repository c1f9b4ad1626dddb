package app.consent

import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import components.ButtonsSpec
import components.OptOutToggles
import consent.ButtonAction
import consent.ButtonConfig
import consent.ButtonLayoutConfig
import consent.CustomizationConfig
import consent.FirstLayerConfig
import consent.OptOutToggleConfig
import consent.PoweredBy
import consent.UiConfig
import logo.LogoPosition
import logo.LogoType

/**
 * Builds the UI-side layers; every build method dereferences settings.e() with !!, so a null value
 * throws NullPointerException.
 */
internal class CcpaLayerMapper(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationConfig,
    private val optOutToggleInitialValue: Boolean,
) {
    /**
     * link is always empty here.
     */
    fun buildUiState(): UiConfig {
        return UiConfig(
            firstLayer = buildFirstLayer(),
            secondLayer = buildCcpaLayer(),
            link = emptyList(),
        )
    }

    fun buildFirstLayer(): FirstLayerConfig {
        // Throws NullPointerException when settings.e() is null, aborting the whole UiConfig.
        val ccpa = settings.e()!!
        // The logo URL is passed only when ccpa.e() is true; otherwise it is null.
        val logoUrl = if (ccpa.e()) ccpa.d() else null
        val contentDescription = ccpa.a() ?: ""
        val layer = settings.m()
        // Falls back to LEFT when settings.m() or its c() is null.
        val position = layer?.c() ?: defaultPosition
        // logoShowType is null when settings.m() is null, otherwise true only for LogoType.ICON.
        return FirstLayerConfig(
            hints = ccpa.f(),
            logoUrl = logoUrl,
            logoDescription = contentDescription,
            links = emptyList(),
            position = position,
            secondLayerLabel = settings.j()?.e(),
            languages = null,
            outerLabels = null,
            logoShowType = layer?.a()?.let { it == LogoType.ICON },
        )
    }

    fun buildCcpaLayer(): ButtonLayoutConfig {
        val ccpa = settings.e()!!
        val buttons = ButtonsSpec(
            okButton = ButtonConfig(
                label = ccpa.c(),
                action = ButtonAction.OK,
                layout = customization.buttonStyles.ok,
            ),
            manageSettingsButton = ButtonConfig(
                label = ccpa.b(),
                action = ButtonAction.MANAGE_SETTINGS,
                layout = customization.buttonStyles.manageSettings,
            ),
        )
        // The powered-by label is attached only when ccpa.j() is false.
        return ButtonLayoutConfig(
            optOutToggles = OptOutToggles.create(OptOutToggleConfig(settings.l())),
            poweredBy = if (!ccpa.j()) PoweredBy(ccpa.h()) else null,
            optOutToggleInitialValue = optOutToggleInitialValue,
            buttonsHorizontal = buttons.horizontal,
            buttonsVertical = buttons.vertical,
        )
    }

    companion object {
        val defaultPosition = LogoPosition.LEFT
    }
}
