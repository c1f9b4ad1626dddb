package app.consent5

import consent.GdprOptions
import enums.ConsentLayer

/**
 * Defines the contract for GDPR specific decisions on whether the consent UI
 * should be displayed to the user and at which layer.
 */
interface GdprDecisionPolicy {
    /**
     * Determines if the CMP should automatically accept all purposes,
     * regardless of displaying UI.
     */
    fun acceptAllImplicitly(gdprOptions: GdprOptions?, isInEU: Boolean): Boolean

    /**
     * Decide the GDPR layer to be displayed, given current consent state,
     * reshow requirements and settings version changes.
     */
    fun decideGdprLayer(gdprOptions: GdprOptions?, versionChangeRequiresReshow: Boolean, isInEU: Boolean): ConsentLayer

    /**
     * Determines whether this is the first initialization
     */
    fun isFirstInit(): Boolean
}
