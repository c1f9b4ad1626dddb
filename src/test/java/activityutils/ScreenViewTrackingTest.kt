package activityutils

import android.os.Looper
import backend.BackendServer
import com.gemius.sdk.audience.AudienceEvent
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.payload.TrackerPayload
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.SecureDnsHttpClient
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Opening an article tracks one Snowplow screen view naming it; Gemius stays off without a script identifier. */
@RunWith(RobolectricTestRunner::class)
class ScreenViewTrackingTest {
    private val server = BackendServer(File("stubs/backend/content"), 0).start()

    @After
    fun tearDown() {
        SecureDnsHttpClient.localBackendUrl = null
        server.stop()
    }

    @Test
    fun articleOpenIsTrackedAsScreenView() {
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        Snowplow.trackers.clear()
        AudienceEvent.sent.clear()
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        activity.handleArticleSelected("10001", SnowplowTracker.EntryPoint.NOTIFICATION)

        fun screenViews() = Snowplow.trackers["native-android"]?.events.orEmpty().filterIsInstance<ScreenView>()
        val end = System.currentTimeMillis() + 20_000
        while (screenViews().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        val view = screenViews().single()
        assertEquals("ArticleViewFragment", view.name)
        val screen = view.contexts.single { it.schema.contains("native_app_screen_view") }.data as TrackerPayload
        assertEquals(10001, screen.map["content_id"])
        assertTrue(view.contexts.any { it.schema.contains("/user/") })
        assertTrue(AudienceEvent.sent.isEmpty())
    }
}
