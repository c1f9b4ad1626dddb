/*
 * Converts consent data into the props the consent layers render. Purpose, special-feature and
 * vendor props copy each item's consent flags, treating null as false. Stack and category props
 * are checked only when all of their members are.
 */
package app.consent.ui

import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import consent.ConsentService

/**
 * Turns TCF data, categories and services into the props the layers show, with the user's current choices.
 */
object TcfMapper {
    fun buildPurposes(tcfData: TCFData): List<PurposeProps> = tcfData.b().map { it.toProps() }

    fun buildSpecialFeatures(tcfData: TCFData): List<PurposeProps> = tcfData.c().map { it.toProps() }

    fun buildStacks(tcfData: TCFData): List<StackProps> {
        val purposes = tcfData.b().associateBy { it.id }
        val specialFeatures = tcfData.c().associateBy { it.id }
        // A purpose or special-feature id missing from the lookups makes its stack unchecked; a
        // stack with no ids at all is checked, because all() of an empty list is true.
        return tcfData.e().map { stack ->
            val checked = stack.purposeIds.all { purposes[it]?.consent == true } &&
                stack.specialFeatureIds.all { specialFeatures[it]?.consent == true }
            StackProps(stack, checked)
        }
    }

    fun buildVendors(tcfData: TCFData): List<VendorProps> =
        tcfData.g().map { VendorProps(it, it.consent == true, it.legitimateInterestConsent == true) }

    /**
     * One entry per category that has services; checked when every service in it is accepted.
     */
    fun buildCategories(categories: List<UsercentricsCategory>, services: List<ConsentService>): List<CategoryProps> =
        categories.mapNotNull { category ->
            val categoryServices = services.filter { it.categorySlug == category.categorySlug }
            // Categories with no services are dropped, so they can never appear checked through an
            // empty all().
            if (categoryServices.isEmpty()) null
            else CategoryProps(category, categoryServices.all { it.consent.status }, categoryServices)
        }

    private fun TCFPurpose.toProps() = PurposeProps(this, consent == true, legitimateInterestConsent == true)
}
