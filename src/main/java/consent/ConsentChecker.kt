package consent

import android.content.Context
import dk.jp.android.app.JpApplication

/**
 * Reads the consent that consent-dependent banner ads need from the application's consent
 * management; while none is set there is no consent.
 */
class ConsentChecker(private val applicationContext: Context) {

    class ConsentState(private val bannerAdsEnabled: Boolean) {
        fun hasConsent() = bannerAdsEnabled
    }

    fun consentState() = ConsentState(
        (applicationContext as? JpApplication)?.consentManagementOrNull?.isConsentDependentBannerAdsEnabled() == true
    )
}
