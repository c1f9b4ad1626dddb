/*
 * Assembles the full ConsentSettings. Customization is passed through unchanged, strings come from
 * buildLabelsBlock, ui comes from a new CcpaLayerMapper and text from a new LayerMapper, with both
 * mappers built from the same constructor values. Fresh mappers are created on each buildViewState
 * call, so no state carries over between calls.
 */
package app.consent

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import consent.ConsentSettings
import consent.ConsentService
import consent.CustomizationStyles
import consent.LayoutConfig
import consent.TemplateConfig
import localization.Labels

internal class ViewStateFactory(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationStyles,
    private val labels: Labels,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<ConsentService>,
    private val optOutToggleInitialValue: Boolean,
    private val translations: LegalBasisLocalization,
) {
    fun buildViewState(): ConsentSettings {
        return ConsentSettings(
            customization = customization,
            strings = buildLabelsBlock(),
            ui = CcpaLayerMapper(
                settings = settings,
                customization = customization,
                optOutToggleInitialValue = optOutToggleInitialValue,
            ).buildUiState(),
            text = LayerMapper(
                settings = settings,
                customization = customization,
                controllerId = controllerId,
                categories = categories,
                services = services,
                optOutToggleInitialValue = optOutToggleInitialValue,
                translations = translations,
            ).buildLayer(),
        )
    }

    fun buildLabelsBlock(): TemplateConfig {
        // The consent labels appear both whole and as message and ccpaMessage inside LayoutConfig.
        // services and privacyManager take settings.e()'s b() and c(), the values CcpaLayerMapper
        // uses as button titles, so settings.e() must be non-null or !! throws. secondLayer is
        // always null here.
        return TemplateConfig(
            consent = labels.consent,
            poweredBy = labels.poweredBy,
            layout = LayoutConfig(
                message = labels.consent.message,
                ccpaMessage = labels.consent.ccpaMessage,
                services = settings.e()!!.b(),
                privacyManager = settings.e()!!.c(),
            ),
            secondLayer = null,
        )
    }
}
