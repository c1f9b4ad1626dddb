package app.consent5

import enums.ConsentLayer

/**
 * Defines the contract for handling TCF specific decisions,
 * such as UI resurfacing and implicit acceptance of non-IAB vendors.
 */
interface TcfDecisionPolicy {

    /**
     * Given several inputs, decides whether the TCF UI should be shown and at which layer.
     */
    fun decideTcfLayer(resurfacePurposeChanged: Boolean,
                       resurfaceVendorAdded: Boolean,
                       versionChangeRequiresReshow: Boolean,
                       noGDPRConsentActionPerformed: Boolean,
                       resurfacePeriodEnded: Boolean): ConsentLayer

    /**
     * Decides whether non-IAB services are accepted without user interaction, given whether GDPR
     * applies under TCF.
     */
    fun acceptAllNonIabImplicitly(gdprAppliesOnTCF: Boolean): Boolean
}
