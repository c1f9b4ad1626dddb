/*
 * Holds one episode as decoded from snake_case JSON and passed between Android components as a
 * Parcelable, with each field defaulting to zero or empty when absent. getDate turns the
 * publishedAt text into a Date. createPodcastEpisode combines that date, the other fields and a
 * notification image fetched with the given context into a PodcastEpisode. It builds the episode
 * on the main dispatcher while the caller stays suspended.
 */
package dk.jp.android.entities.spreaker.showEpisodes

import android.content.Context
import android.os.Parcelable
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.common.JPLog
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import app.podcast.notification.PodcastEpisodeCreator

@Parcelize
@Serializable
data class Item(
    var duration: Long = 0,
    @SerialName("episode_id") var episodeId: Int = 0,
    @SerialName("image_url") var imageUrl: String = "",
    @SerialName("playback_url") var playbackUrl: String = "",
    @SerialName("published_at") var publishedAt: String = "",
    @SerialName("show_id") var showId: Int = 0,
    var title: String = "",
) : PodcastEpisodeCreator(), Parcelable {

    /**
     * Catching Exception means a parse failure reaches callers as null rather than as a thrown
     * error.
     */
    @Suppress("TooGenericExceptionCaught")
    override fun getDate(): Date? {
        var date: Date?
        try {
            val newFormat: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // The looked-up time zone is applied to the format
            newFormat.timeZone = TimeZone.getTimeZone("GMT+1")
            // Uses the device locale and the GMT+1 zone. Text not matching the pattern, including the empty
            // default, throws and yields null.
            date = newFormat.parse(publishedAt)
        } catch (e: Exception) {
            date = null
        }

        return date
    }

    /**
     * The launched job is a child of this coroutineScope, so the call returns only after that job
     * has finished and the continuation has been resumed.
     */
    override suspend fun createPodcastEpisode(context: Context): PodcastEpisode = coroutineScope {
        suspendCancellableCoroutine { continuation ->
            launch(Dispatchers.Main) {
                // This record carries no description, so the episode is always built with null
                // there.
                val description: String? = null
                val episode = PodcastEpisode(
                    episodeId,
                    title,
                    description,
                    getDate(),
                    showId,
                    playbackUrl,
                    imageUrl = imageUrl,
                    downloadNotificationImage(context, imageUrl),
                    duration,
                )

                // Resuming hands the finished episode back to the suspended caller.
                continuation.resume(episode)
            }

            // Runs if the caller is cancelled before the resume. A non-null cause is logged under
            // tag, and cancelling the scope also cancels the launched job.
            continuation.invokeOnCancellation { cause ->
                if (cause != null)
                    JPLog.logThrowable(Firebase.crashlytics, tag, cause)
            }
        }
    }
}
