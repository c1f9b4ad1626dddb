package app.consent2

import android.content.Context
import android.os.Looper
import activityutils.TriState
import androidx.test.core.app.ApplicationProvider
import app.consent.mock.MockConsentManagement
import app.consent.ui.UsercentricsFacade
import consent.ConsentManagement
import core.ConsentHandler
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 'Deny' and 'accept all' in the consent layers each leave the flags trackers, ads and embeds read. */
@RunWith(RobolectricTestRunner::class)
class ConsentDecisionTest {

    @Test
    fun denyAndAcceptAllReachTheFlags() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val management = UsercentricsConsentManagement(context)
        // In debug builds the mock stands in front of it; in REAL_STATE it answers with the real flags.
        val consents: ConsentManagement = MockConsentManagement(context, management)
        // Start-up initializes the SDK and applies the (still empty) stored consents.
        awaitOnMain { while (management.getConsentDependentBannerAds() == TriState.UNINITIALIZED) Thread.sleep(5) }
        assertEquals(listOf(false, false, false, false, false, false), flags(consents))

        decide(management) { it.denyAll() }
        assertEquals(listOf(false, false, false, false, false, false), flags(consents))

        decide(management) { it.acceptAll() }
        assertEquals(listOf(true, true, true, true, true, true), flags(consents))
    }

    private fun decide(management: UsercentricsConsentManagement, choice: (ConsentHandler) -> Unit) {
        UsercentricsFacade.getSdk().loadPredefinedUi(ApplicationProvider.getApplicationContext(), null, "BANNER") {
            choice(it.getUiHolder().consentHandler)
        }
        awaitOnMain { management.updateUserConsentsAndInformObserversSuspend() }
    }

    private fun flags(consents: ConsentManagement) = listOf(
        consents.isConsentDependentBannerAdsEnabled(), consents.isExternalWebContentEnabled(),
        consents.isFirebaseAnalyticsEnabled(), consents.isFirebasePerformanceEnabled(),
        consents.isGemiusCookiesEnabled(), consents.isSendingTrackingInfoToSnowplowEnabled(),
    )

    @OptIn(DelicateCoroutinesApi::class)
    private fun awaitOnMain(block: suspend () -> Unit) {
        val work = GlobalScope.async(Dispatchers.IO) { block() }
        val deadline = System.currentTimeMillis() + 10_000
        while (!work.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        shadowOf(Looper.getMainLooper()).idle()
        runBlocking { work.await() }
    }
}
