/*
 * Saves a podcast episode and its playback position to the local podcast store. The entity is
 * built on the main dispatcher, where the player's position is read. The save is then launched on
 * the IO dispatcher in the caller's scope, so the function returns before the write finishes.
 */
package dk.jp.android.features.mediaPlayer.podcast

import activityutils.getSimpleClassName
import app.cache.PodcastEntity
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.common.JPLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.savePodcastState(
    episode: PodcastEpisode?,
    service: PodcastService
) {
    if (episode === null) return

    val saveUser = withContext(Dispatchers.Main) {
        PodcastEntity(
            episodeId = episode.id,
            title = episode.title,
            description = episode.description,
            showId = episode.showId,
            playbackUrl = episode.playbackUrl,
            imageUrl = episode.imageUrl,
            duration = episode.duration,
            // A fully played episode restarts from the beginning
            position = if (episode.duration > service.player.currentPosition) {
                service.player.currentPosition
            } else {
                0
            }
        )
    }

    launch(Dispatchers.IO) {
        try {
            service.getPodcastDao().save(saveUser)
        } catch (e: Exception) {
            JPLog.logThrowable(
                Firebase.crashlytics,
                service.getSimpleClassName(),
                e
            )
        }
    }
}
