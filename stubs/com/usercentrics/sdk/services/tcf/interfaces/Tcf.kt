// Stand-in for the Usercentrics SDK's TCF data (not served): purposes, features, stacks and vendors with the user's
// choices. Short member names (a(), b() ...) are the names the app's code calls them by.
package com.usercentrics.sdk.services.tcf.interfaces

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject

data class IdAndName(val id: Int, val name: String) {
    fun a(): Int = id
    fun b(): String = name
}

data class TCFPurpose(
    val id: Int,
    val name: String,
    val description: String,
    val illustrations: List<String> = emptyList(),
    val consent: Boolean? = null,
    val legitimateInterestConsent: Boolean? = null,
    val showConsentToggle: Boolean = true,
    val showLegitimateInterestToggle: Boolean = false,
    val isPartOfASelectedStack: Boolean = false,
)

data class TCFFeature(val id: Int, val name: String, val description: String, val illustrations: List<String> = emptyList())

data class TCFStack(val id: Int, val name: String, val description: String, val purposeIds: List<Int>, val specialFeatureIds: List<Int>)

data class TCFVendor(
    val id: Int,
    val name: String,
    val purposes: List<IdAndName> = emptyList(),
    val legitimateInterestPurposes: List<IdAndName> = emptyList(),
    val features: List<IdAndName> = emptyList(),
    val specialFeatures: List<IdAndName> = emptyList(),
    val specialPurposes: List<IdAndName> = emptyList(),
    val consent: Boolean? = null,
    val legitimateInterestConsent: Boolean? = null,
    val policyUrl: String = "",
    val cookieMaxAgeSeconds: Double? = null,
    val usesNonCookieAccess: Boolean? = null,
    val deviceStorageDisclosureUrl: String? = null,
    val deviceStorage: ConsentDisclosureObject? = null,
    val usesCookies: Boolean = false,
    val cookieRefresh: Boolean? = null,
) {
    fun l(): List<IdAndName> = purposes
    fun i(): List<IdAndName> = legitimateInterestPurposes
    fun p(): List<IdAndName> = features
    fun h(): List<IdAndName> = specialFeatures
    fun o(): List<IdAndName> = specialPurposes
    /** Whether the vendor claims legitimate interest, which the user may object to. */
    fun e(): Boolean? = legitimateInterestPurposes.isNotEmpty()
    fun k(): String = policyUrl
    fun c(): Double? = cookieMaxAgeSeconds
    fun r(): Boolean? = usesNonCookieAccess
    fun g(): String? = deviceStorageDisclosureUrl
    fun f(): ConsentDisclosureObject? = deviceStorage
    fun q(): Boolean = usesCookies
    fun d(): Boolean? = cookieRefresh
}

data class TCFData(
    val features: List<TCFFeature> = emptyList(),
    val purposes: List<TCFPurpose> = emptyList(),
    val specialFeatures: List<TCFPurpose> = emptyList(),
    val specialPurposes: List<TCFFeature> = emptyList(),
    val stacks: List<TCFStack> = emptyList(),
    val vendors: List<TCFVendor> = emptyList(),
    val tcString: String = "",
) {
    fun a(): List<TCFFeature> = features
    fun b(): List<TCFPurpose> = purposes
    fun c(): List<TCFPurpose> = specialFeatures
    fun d(): List<TCFFeature> = specialPurposes
    fun e(): List<TCFStack> = stacks
    fun g(): List<TCFVendor> = vendors
}
