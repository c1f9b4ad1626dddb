package app.consent2

import android.content.Context
import android.os.Looper
import activityutils.TriState
import androidx.test.core.app.ApplicationProvider
import app.consent.mock.MockConsentManagement
import app.consent.ui.StorageHolder
import app.consent.ui.UsercentricsFacade
import consent.ConsentManagement
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import core.ConsentHandler
import core.LayerTexts
import dk.jp.android.features.articleList.ArticleListActivity
import no.energiwatch.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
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

/** The consent layers: shown from the main screen, and 'deny' / 'accept all' / a second-layer choice each leave the flags trackers, ads and embeds read. */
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
        decide(management) { it.denyAll() } // the consent SDK is process-wide: later tests start without consent
    }

    @Test
    fun secondLayerChoiceFromTheMainScreenSurvivesARestart() {
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        activity.refreshConsent()
        var container: ViewGroup? = null
        val end = System.currentTimeMillis() + 10_000
        while (container == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
            container = ShadowDialog.getLatestDialog()?.findViewById(R.id.ucBannerContainer)
        }
        fun views(group: ViewGroup = container!!): List<View> =
            (0 until group.childCount).map { group.getChildAt(it) }.flatMap { listOf(it) + ((it as? ViewGroup)?.let(::views) ?: emptyList()) }
        assertTrue(container!!.isShown && views().none { it is SwitchCompat })

        var texts: LayerTexts? = null
        UsercentricsFacade.getSdk().loadPredefinedUi(activity, null, "BANNER") { texts = it.getUiHolder().consentHandler.texts }
        views().filterIsInstance<Button>().single { it.text == texts!!.more }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        views().filterIsInstance<SwitchCompat>().single { it.text == "Gemius" }.performClick()
        views().filterIsInstance<Button>().single { it.text == texts!!.save }.performClick()

        // A restart: what the process held is gone, the app's files stay; the start-up initializes the SDK again, in the
        // background. Consents are read once it has made the new instance, as a new process has no other.
        val before = UsercentricsFacade.getSdk()
        StorageHolder.consentStorage.consents.clear()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val restarted = UsercentricsConsentManagement(context)
        awaitOnMain {
            while (runCatching { UsercentricsFacade.getSdk() }.getOrNull() === before) Thread.sleep(5)
            restarted.updateUserConsentsAndInformObserversSuspend()
        }
        assertEquals(listOf(false, false, false, false, true, false), flags(MockConsentManagement(context, restarted)))
        decide(restarted) { it.denyAll() }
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
        assertTrue("timed out", work.isCompleted) // a wait that never ends fails here instead of holding the run
        runBlocking { work.await() }
    }
}
