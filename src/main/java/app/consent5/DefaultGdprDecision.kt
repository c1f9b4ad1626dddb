package app.consent5

import consent.GdprOptions
import enums.ConsentLayer
import logging.ConsentLogger
import storage.DeviceStorage
import time.DateTime

class DefaultGdprDecision(
    private val logger: ConsentLogger,
    private val deviceStorage: DeviceStorage
) : GdprDecisionPolicy {

    // Timestamp of the last stored consent, read from the device storage.
    val lastConsentTimestamp: Long?
        get() = deviceStorage.lastConsentTimestamp

    /**
     * No stored consent timestamp means no consent was ever recorded through this storage.
     */
    override fun isFirstInit(): Boolean = lastConsentTimestamp == null

    override fun acceptAllImplicitly(gdprOptions: GdprOptions?, isInEU: Boolean): Boolean {
        // Missing options or an unset flag count as disabled, so nothing is accepted implicitly
        // then.
        val gdprOnlyEU = gdprOptions?.displayCmpOnlyToEu ?: false
        if (gdprOnlyEU && !isInEU) {
            logger.log("GDPR|Accept all implicitly cause: It is the first initialization, the 'Display CMP only to EU users' option is enabled and the user is not in EU")
            return true
        }
        return false
    }

    /**
     * Determine whether GDPR layer should be shown, given options, EU flag and deviceStorage state.
     */
    override fun decideGdprLayer(gdprOptions: GdprOptions?, versionChangeRequiresReshow: Boolean, isInEU: Boolean): ConsentLayer {
        val gdprOnlyEU = gdprOptions?.displayCmpOnlyToEu ?: false
        // The EU-only check runs before everything else, so non-EU users get NONE even without
        // prior consent or after a version change.
        val firstInit = isFirstInit()

        // GDPR applies only to EU users and current user isn't from the EU
        if (gdprOnlyEU && !isInEU) {
            return ConsentLayer.NONE
        }

        when {
            // First init is checked before the reshow period, which needs a stored timestamp
            // anyway.
            firstInit -> {
                // There were no previous consents. No need for resurfacing checks, this is first user consent.
                logger.log("SHOW_CMP cause: [GDPR] This user has not yet provided consent")
                return ConsentLayer.FIRST_LAYER
            }

            // Check if recurring UI interaction is required
            isReshowDue(gdprOptions, lastConsentTimestamp) -> {
                logger.log("SHOW_CMP cause: [GDPR] The 'Reshow GDPR CMP' option is enabled and the configured time has passed")
                return ConsentLayer.FIRST_LAYER
            }
            versionChangeRequiresReshow -> {
                logger.log("SHOW_CMP cause: Settings version has changed")
                return ConsentLayer.FIRST_LAYER
            }
            else -> return ConsentLayer.NONE // No consents needed at this time
        }
    }

    // True when the configured reshow period (in months) has passed since the last consent.
    fun isReshowDue(gdprOptions: GdprOptions?, lastTimestamp: Long?): Boolean {
        // No configured period or no stored consent means no periodic reshow.
        val months = gdprOptions?.reshowPeriodMonths ?: return false
        val last = lastTimestamp ?: return false
        val nextReshow = DateTime(last).plusMonths(months)
        // Strictly after: exactly at the due instant the reshow is not yet due.
        return DateTime().compareTo(nextReshow) > 0
    }
}
