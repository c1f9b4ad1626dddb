/*
 * Maps one consent decision onto Firebase Analytics consent. true grants and false denies both
 * analytics storage and ad storage, with the same status for both. isCcpa does not change the
 * call. Any exception from the Firebase call is logged and reported as false, and success returns
 * true.
 */
package mediation.consent

import logging.ConsentLogger
import mediation.ConsentAdapter
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.AD_STORAGE
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

class FirebaseConsentAdapter(
    override val providerName: String,
    override val logger: ConsentLogger
) : ConsentAdapter(providerName, logger) {
    override fun updateConsent(consent: Boolean, isCcpa: Boolean): Boolean {
        return try {
            val status = if (consent) {
                ConsentStatus.GRANTED
            } else {
                ConsentStatus.DENIED
            }
            Firebase.analytics.setConsent(
                mapOf(
                    ANALYTICS_STORAGE to status,
                    AD_STORAGE to status
                )
            )
            true
        } catch (e: Exception) {
            logError(e)
            false
        }
    }
}
