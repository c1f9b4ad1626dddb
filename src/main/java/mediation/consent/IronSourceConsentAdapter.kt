/*
 * Forwards one consent decision to IronSource after a Class.forName check; if that check fails,
 * the failure is logged and the method returns false. Under CCPA the inverted flag is sent as the
 * "do_not_sell" metadata string "true" or "false". Otherwise setConsent receives the flag
 * directly.
 */
package mediation.consent

import logging.ConsentLogger
import mediation.ConsentAdapter
import com.ironsource.mediationsdk.IronSource

class IronSourceConsentAdapter(
    override val providerName: String,
    override val logger: ConsentLogger
) : ConsentAdapter(providerName, logger) {
    override fun updateConsent(consent: Boolean, isCcpa: Boolean): Boolean {
        return try {
            Class.forName("com.ironsource.mediationsdk.IronSource")

            if (isCcpa) {
                IronSource.setMetaData("do_not_sell", (!consent).toString())
            } else {
                IronSource.setConsent(consent)
            }
            true
        } catch (e: Exception) {
            logError(e)
            false
        }
    }
}
