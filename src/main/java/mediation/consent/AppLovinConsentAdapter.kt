/*
 * Forwards one consent decision to the AppLovin SDK. If the SDK class cannot be found,
 * Class.forName throws, the exception is caught and logged, and the method returns false. Under
 * CCPA the flag is inverted into do-not-sell; otherwise it is passed as user consent.
 */
package mediation.consent

import android.content.Context
import logging.ConsentLogger
import mediation.ConsentAdapter
import com.applovin.sdk.AppLovinPrivacySettings

class AppLovinConsentAdapter(
    override val providerName: String,
    override val logger: ConsentLogger,
    private val context: Context
) : ConsentAdapter(providerName, logger) {
    override fun updateConsent(consent: Boolean, isCcpa: Boolean): Boolean {
        return try {
            Class.forName("com.applovin.sdk.AppLovinPrivacySettings")

            if (isCcpa) {
                AppLovinPrivacySettings.setDoNotSell(!consent, context)
            } else {
                AppLovinPrivacySettings.setHasUserConsent(consent, context)
            }
            true
        } catch (e: Exception) {
            logError(e)
            false
        }
    }
}
