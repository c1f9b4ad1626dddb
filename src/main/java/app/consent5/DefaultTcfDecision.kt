package app.consent5

import enums.ConsentLayer
import logging.ConsentLogger
import storage.DeviceStorage
import time.DateTime

/**
 * Resurface reasons arrive as flags from the caller; only the periodic check reads device storage.
 */
class DefaultTcfDecision(
    private val logger: ConsentLogger,
    private val deviceStorage: DeviceStorage
) : TcfDecisionPolicy {
    // Retrieves the timestamp of the last TCF consent provided, used for periodic resurfacing.
    val lastTcfTimestamp: Long?
        get() = deviceStorage.lastTcfTimestamp

    override fun decideTcfLayer(resurfacePurposeChanged: Boolean,
                                resurfaceVendorAdded: Boolean,
                                versionChangeRequiresReshow: Boolean,
                                noGDPRConsentActionPerformed: Boolean,
                                resurfacePeriodEnded: Boolean): ConsentLayer {

        // Rules are tried in order and the first match wins, so only its cause is logged; a
        // version change takes precedence over every other reason.
        return when {
            // Decides if the TCF UI should be shown according to the ordered rules
            versionChangeRequiresReshow -> {
                logger.log("SHOW_CMP cause: Settings version has changed")
                ConsentLayer.FIRST_LAYER
            }
            // The user has not provided any consent yet
            noGDPRConsentActionPerformed -> {
                logger.log("SHOW_CMP cause: [TCF] This user has not yet provided consent (not even on GDPR services)")
                ConsentLayer.FIRST_LAYER
            }
            // When "Resurface UI" enabled and selected vendors changes legal basis or disclosed stack
            resurfacePurposeChanged -> {
                logger.log("SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled and selected vendors include undisclosed or changes in their declared Legal Basis")
                ConsentLayer.FIRST_LAYER
            }
            // When 'Resurface UI' enabled and a vendor was added from the GVL
            resurfaceVendorAdded -> {
                logger.log("SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled and a new vendor was added from the GVL")
                ConsentLayer.FIRST_LAYER
            }
            // Periodic resurfacing needs both the caller's period flag and a stored TCF timestamp.
            isTcfReshowDue(resurfacePeriodEnded, lastTcfTimestamp) -> {
                logger.log("SHOW_CMP cause: [TCF] The 'Resurface UI' option is enabled configured time has passed")
                ConsentLayer.FIRST_LAYER
            }
            else -> ConsentLayer.NONE
        }
    }

    override fun acceptAllNonIabImplicitly(gdprAppliesOnTCF: Boolean): Boolean {
        // Non-IAB services are accepted implicitly exactly when GDPR does not apply on TCF.
        return if (!gdprAppliesOnTCF) {
            logger.log("TCF|Accept all non-IAB services implicitly cause: The 'Apply GDPR only to EU users' option is enabled and it is the first initialization")
            true
        } else {
            false
        }
    }

    /**
     * True when resurfacing is enabled and the resurface period has passed since the last timestamp.
     */
    fun isTcfReshowDue(reshowCMP: Boolean, lastTimestamp: Long?): Boolean {
        if (!reshowCMP) return false
        // Without a stored TCF timestamp there is no start for the period, so no reshow.
        val last = lastTimestamp ?: return false
        // Fixed resurface period of 13 months
        val nextDue = DateTime(last).plusMonths(13)
        // Strictly after the due time; an equal time does not trigger.
        return DateTime().compareTo(nextDue) > 0
    }
}
