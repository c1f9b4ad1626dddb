// Stand-in for the Usercentrics SDK's settings data (not served). Short member names (g(), p(), z() ...) are the
// names the app's code calls them by.
package com.usercentrics.sdk.v2.settings.data

import kotlinx.serialization.Serializable
import style.LogoType
import ui.LogoPosition

data class UsercentricsCategory(val categorySlug: String, val label: String, val description: String? = null, val isEssential: Boolean = false) {
    fun b(): String? = description
}

data class UsercentricsService(
    val templateId: String,
    val name: String,
    val categorySlug: String,
    val version: String = "",
    val subConsents: List<String> = emptyList(),
    val adminSettingsId: Int? = null,
    val dataProcessor: String? = null,
) {
    fun e(): String = categorySlug
    fun E(): String = templateId
}

/** CCPA options and the texts of the CCPA layers. */
data class CCPASettings(
    val enabled: Boolean? = null,
    val privacyModeEnabled: Boolean = false,
    val firstLayerTitle: String = "",
    val firstLayerDescription: String? = null,
    val firstLayerShowShortDescription: Boolean = false,
    val firstLayerShortDescription: String? = null,
    val btnSave: String = "",
    val btnMoreInfo: String = "",
    val poweredByLabel: String = "",
    val hidePoweredBy: Boolean = false,
    val secondLayerTitle: String = "",
    val secondLayerDescription: String = "",
    val secondLayerHideLanguageSwitch: Boolean = false,
) {
    fun g(): Boolean? = enabled
    fun p(): Boolean = privacyModeEnabled
    fun f() = firstLayerTitle
    fun a() = firstLayerDescription
    fun e() = firstLayerShowShortDescription
    fun d() = firstLayerShortDescription
    fun c() = btnSave
    fun b() = btnMoreInfo
    fun h() = poweredByLabel
    fun j() = hidePoweredBy
    fun n() = secondLayerTitle
    fun l() = secondLayerDescription
    fun m() = secondLayerHideLanguageSwitch
}

/** Texts of the TCF layers and the TCF options. */
data class TCF2Settings(
    val firstLayerTitle: String = "",
    val firstLayerDescription: String? = null,
    val firstLayerAdditionalInfo: String? = null,
    val firstLayerNoteResurface: String? = null,
    val firstLayerAdditionalDescription: String? = null,
    val firstLayerShowDescriptions: Boolean = false,
    val firstLayerHideToggles: Boolean = false,
    val hideNonIabOnFirstLayer: Boolean = false,
    val firstLayerHideButtonDeny: Boolean? = null,
    val hideButtonDeny: Boolean = false,
    val categoriesOfDataLabel: String = "",
    val buttonsAcceptAllLabel: String = "",
    val buttonsDenyAllLabel: String = "",
    val buttonsSaveLabel: String = "",
    val buttonsManageSettingsLabel: String = "",
    val linksVendorListLinkLabel: String = "",
    val labelsPurposes: String = "",
    val labelsFeatures: String = "",
    val labelsNonIabPurposes: String = "",
    val labelsIabVendors: String = "",
    val labelsNonIabVendors: String = "",
    val secondLayerTitle: String = "",
    val secondLayerDescription: String? = null,
    val tabsPurposeLabel: String = "",
    val tabsVendorsLabel: String = "",
    val togglesConsentLabel: String = "",
    val togglesLegIntLabel: String = "",
    val vendorPurpose: String = "",
    val vendorLegitimateInterestPurposes: String = "",
    val vendorFeatures: String = "",
    val vendorSpecialFeatures: String = "",
    val vendorSpecialPurposes: String = "",
    val hideCategories: Boolean = false,
    val tracking: Boolean = false,
) {
    fun o() = firstLayerTitle
    fun k() = firstLayerDescription
    fun j() = firstLayerAdditionalInfo
    fun a() = firstLayerNoteResurface
    fun h() = firstLayerAdditionalDescription
    fun J() = firstLayerShowDescriptions
    fun m() = !firstLayerHideToggles
    fun l() = firstLayerHideButtonDeny
    fun F() = hideButtonDeny
    fun b() = buttonsAcceptAllLabel
    fun c() = buttonsDenyAllLabel
    fun d() = buttonsSaveLabel
    fun x() = buttonsManageSettingsLabel
    fun y() = linksVendorListLinkLabel
    fun w() = labelsPurposes
    fun s() = labelsFeatures
    fun u() = labelsNonIabPurposes
    fun t() = labelsIabVendors
    fun v() = labelsNonIabVendors
    fun G() = secondLayerTitle
    fun E() = secondLayerDescription
    fun K() = tabsPurposeLabel
    fun L() = tabsVendorsLabel
    fun M() = togglesConsentLabel
    fun N() = togglesLegIntLabel
    fun S() = vendorPurpose
    fun R() = vendorLegitimateInterestPurposes
    fun U() = vendorFeatures
    fun P() = vendorSpecialFeatures
    fun T() = vendorSpecialPurposes
    fun r() = hideCategories
    fun n() = tracking
}

/** General labels of the layers. */
data class UsercentricsLabels(val privacyPolicyLinkText: String = "", val imprintLinkText: String = "", val objectionTitle: String = "") {
    fun U() = privacyPolicyLinkText
    fun D() = imprintLinkText
    fun g0() = objectionTitle
}

/** The logo placement of the first layer. */
data class FirstLayerOptions(val logoPosition: LogoPosition? = null, val logoType: LogoType? = null) {
    fun c() = logoPosition
    fun a() = logoType
}

/** Look of the layers: the logo address. */
data class UsercentricsCustomization(val logoUrl: String? = null) {
    fun e() = logoUrl
}

/** Labels of the second layer's tabs. */
data class SecondLayerLabels(val tabsCategoriesLabel: String = "", val tabsServicesLabel: String = "") {
    fun f() = tabsCategoriesLabel
    fun g() = tabsServicesLabel
}

data class UsercentricsSettings(
    val settingsId: String,
    val version: String,
    val language: String,
    val languagesAvailable: List<String> = listOf(language),
    val labels: UsercentricsLabels = UsercentricsLabels(),
    val privacyPolicyUrl: String = "",
    val imprintUrl: String = "",
    val firstLayer: FirstLayerOptions? = null,
    val customization: UsercentricsCustomization? = null,
    val tcf2: TCF2Settings? = null,
    val ccpa: CCPASettings? = null,
    val categories: List<UsercentricsCategory>? = null,
    val secondLayer: SecondLayerLabels = SecondLayerLabels(),
) {
    fun z() = tcf2
    fun e() = ccpa
    fun m() = firstLayer
    fun j() = customization
    fun l() = language
    fun s() = language
    fun t() = languagesAvailable
    fun r() = labels
    fun u() = privacyPolicyUrl
    fun p() = imprintUrl
    fun w() = secondLayer
}

/** A service's device storage disclosure, as its JSON gives it. */
@Serializable
data class ConsentDisclosureObject(val disclosures: List<ConsentDisclosure> = emptyList())

@Serializable
data class ConsentDisclosure(val identifier: String? = null, val type: String? = null, val name: String? = null, val maxAgeSeconds: Long? = null, val domain: String? = null, val purposes: List<Int> = emptyList())
