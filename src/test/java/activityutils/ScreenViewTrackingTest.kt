/*
 * Robolectric test that opens an article in a running app and then inspects what the Snowplow and
 * Gemius test doubles recorded.
 */
package activityutils

import com.gemius.sdk.audience.AudienceEvent
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.payload.TrackerPayload
import dk.jp.android.RunningApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Opening an article tracks one Snowplow screen view naming it; Gemius stays off without a script identifier. */
@RunWith(RobolectricTestRunner::class)
class ScreenViewTrackingTest {
    @Test
    fun articleOpenIsTrackedAsScreenView() {
        // Trackers and sent events are shared by the whole process. They are cleared first so that
        // events from earlier tests don't count.
        Snowplow.trackers.clear()
        AudienceEvent.sent.clear()
        RunningApp().use { app ->
            app.activity.handleArticleSelected("10001", SnowplowTracker.EntryPoint.NOTIFICATION)
            // This is a function rather than a value, so each call reads the tracker's current
            // event list.
            fun screenViews() = Snowplow.trackers["native-android"]?.events.orEmpty().filterIsInstance<ScreenView>()
            // Tracking runs asynchronously, so the test polls until the first screen view arrives.
            app.waitFor("a screen view") { screenViews().isNotEmpty() }
            // single fails if opening the article produced more than one screen view.
            val view = screenViews().single()
            assertEquals("ArticleViewFragment", view.name)
            val screen = view.contexts.single { it.schema.contains("native_app_screen_view") }.data as TrackerPayload
            // The content id is expected as the number 10001, although it was passed as the string
            // "10001".
            assertEquals(10001, screen.map["content_id"])
            // Some attached context must have a schema whose path contains /user/.
            assertTrue(view.contexts.any { it.schema.contains("/user/") })
            assertTrue(AudienceEvent.sent.isEmpty())
        }
    }
}
