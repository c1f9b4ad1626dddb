package mediation

import logging.ConsentLogger

/**
 * Passes the consent decision on to one ad/analytics SDK; updateConsent answers whether it could.
 */
abstract class ConsentAdapter(open val providerName: String, open val logger: ConsentLogger) {
    abstract fun updateConsent(consent: Boolean, isCcpa: Boolean): Boolean

    fun logError(e: Exception) {
        logger.error("Could not pass consent to $providerName", e)
    }
}
