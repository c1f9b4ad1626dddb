/*
 * Wraps a deserialized Spreaker API episode response and converts it into the media player's
 * PodcastEpisode. createPodcastEpisode builds that episode on the IO dispatcher, fetching artwork
 * through the inherited downloadNotificationImage and taking the publish date from getDate, then
 * returns it through a cancellable continuation.
 */
package dk.jp.android.entities.spreaker.episode

import android.content.Context

import app.podcast.notification.PodcastEpisodeCreator

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.common.JPLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.Serializable

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlin.coroutines.resume

@Serializable
data class SpreakerEpisode(var response: Response) : PodcastEpisodeCreator() {
    companion object Utils {
        /**
         * The id becomes the last path segment, so id 42 gives the URL ending in /v2/episodes/42.
         */
        fun getHttpUrlFromId(id: String): HttpUrl {
            return "https://api.spreaker.com/v2/episodes/${id}".toHttpUrl()
        }
    }

    override suspend fun createPodcastEpisode(context: Context): PodcastEpisode = coroutineScope {
        // The launched job is a child of this coroutineScope, so the function suspends until that
        // job resumes the continuation with the built episode.
        suspendCancellableCoroutine { cancellableContinuation ->
            launch(Dispatchers.IO) {
                // The artwork download runs inside this IO job, not on the caller's dispatcher.
                val episodePodcast = PodcastEpisode(
                    id = response.episode.episodeId,
                    title = response.episode.title,
                    description = response.episode.description,
                    date = getDate(),
                    showId = response.episode.showId,
                    playbackUrl = response.episode.playbackUrl,
                    imageUrl = response.episode.imageUrl,
                    artwork = downloadNotificationImage(
                        context,
                        response.episode.imageUrl
                    ),
                    duration = response.episode.duration
                )

                // Resume the coroutine with the episode
                cancellableContinuation.resume(episodePodcast)
            }

            // Log the cause when the continuation is cancelled with an error
            cancellableContinuation.invokeOnCancellation {
                // The cause is null on plain cancellation, so only cancellations that carry a
                // throwable get logged.
                if (it != null) {
                    JPLog.logThrowable(crashlytics = Firebase.crashlytics, tag = tag, throwable = it)
                }
            }
        }
    }

    override fun getDate(): Date? {
        return try {
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // Timestamps are read at a fixed GMT+1 offset with no daylight saving, so "2020-06-01
            // 12:00:00" becomes 11:00 UTC.
            sdf.timeZone = TimeZone.getTimeZone("GMT+1")
            sdf.parse(response.episode.publishedAt)
        } catch (ignored: Exception) {
            // Any parse failure gives a null date instead of failing episode creation.
            null
        }
    }
}
