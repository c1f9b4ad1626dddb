/*
 * Sends screen-view and podcast events to two tracking back ends, and does nothing at all when the
 * device reports that it is running in Firebase Test Lab. Each instance owns a SnowplowTracker
 * built from the injected device information and auth manager. The companion holds one
 * GemiusTracker shared by every instance, plus a debug flag that is forwarded with each Snowplow
 * event. Snowplow calls run in a fresh coroutine on the IO dispatcher, so the tracking methods
 * return at once and the order in which events are delivered is not fixed.
 */
package activityutils

import android.content.Context
import android.provider.Settings
import auth2.ApplicationFunctions
import auth2.AuthManagerApi
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class AnalyticsTracker(
    applicationContext: Context,
    deviceInformationInterface: ApplicationFunctions,
    authManager: AuthManagerApi
) {
    private val deviceInformation: ApplicationFunctions
    private val trackingApi: SnowplowTracker

    /**
     * The companion is initialized on first use and reads JpApplication.appContext, so that
     * context must be set before any tracking or flag call.
     */
    companion object TrackingFlags {
        // Tracking is skipped entirely when running in Firebase Test Lab.
        private val isTestLab: Boolean =
            Settings.System.getString(
                JpApplication.appContext.contentResolver,
                "firebase.test.lab"
            ) == "true"

        private val tracker = GemiusTracker(
            DeviceInformationHolder(JpApplication.appContext).deviceInformation
        )
        private var debugOverride = false

        val isDebugOverride: Boolean
            get() = debugOverride

        /**
         * Null in Test Lab; otherwise the Gemius user agent string.
         */
        val trackerEndpoint: String?
            get() = if (isTestLab) null else tracker.getGemiusUserAgent()

        fun setTrackerEnabled(enabled: Boolean) {
            tracker.enableGemiusCookies = enabled
        }

        fun setDebugOverrideFlag(enabled: Boolean) {
            debugOverride = enabled
        }
    }

    init {
        this.deviceInformation = deviceInformationInterface
        // Must follow the assignment above, since the Snowplow tracker is built from
        // deviceInformation.
        this.trackingApi = SnowplowTracker(applicationContext, deviceInformation, authManager)
    }

    fun trackPodcastEvent(
        episode: PodcastEpisode,
        episodeAction: SnowplowTracker.PodcastPlaybackEvent,
        duration: Long
    ) {
        if (!isTestLab) {
            // The debug flag is read when the coroutine runs, not when this method is called, so a
            // flag change made in between applies to this event.
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.IO) {
                trackingApi.trackPodcastEvent(
                    TrackingFlags.isDebugOverride,
                    episode,
                    episodeAction,
                    duration
                )
            }
        }
    }

    /**
     * Track generic screen-view.
     *
     * @param name       the name of the screen to track
     * @param id         if set, passed on for tracking
     * @param article    if set, passed on for tracking
     * @param entryPoint if set, used to determine the way the user got to the article.
     */
    fun trackScreenView(
        name: String,
        id: Int? = null,
        article: Article? = null,
        entryPoint: SnowplowTracker.EntryPoint? = null
    ) {
        if (!isTestLab) {
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.IO) {
                trackingApi.trackScreenView(
                    TrackingFlags.isDebugOverride,
                    name,
                    id,
                    article,
                    entryPoint
                )
            }

            // Unlike the Snowplow event, the Gemius page view is requested on the calling thread,
            // right after the coroutine is launched.
            tracker.sendPageView(JpApplication.appContext)
        }
    }

}
