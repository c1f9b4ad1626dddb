package dk.jp.android.features.mediaPlayer.podcast

import android.net.Uri
import dk.jp.android.entities.spreaker.episode.SpreakerEpisode
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Resolves a spreaker episode URI by downloading + decoding the episode JSON
 * and starting playback once the episode is available on the Main thread.
 */
class UriEpisodeResolver(
    private val uri: Uri,
    private val service: PodcastService
) {

    suspend fun resolve(scope: CoroutineScope) {
        // A URI that does not parse as an HTTP URL ends resolution silently.
        val httpUrl = uri.toString().toHttpUrlOrNull() ?: return
        // The download runs in its own scope, so cancelling the caller's scope does not cancel the
        // async job; await still suspends here.
        val episode: SpreakerEpisode = CoroutineScope(EmptyCoroutineContext).async(Dispatchers.IO) {
            SpreakerEpisodeDownloader(httpUrl).download()
        }.await() ?: return
        // A null conversion result ends resolution without playing.
        val podcastEpisode: PodcastEpisode = episode.createPodcastEpisode(service) ?: return
        // Playback starts on the Main dispatcher.
        scope.launch(Dispatchers.Main) {
            PlaybackStarter(service, podcastEpisode).start()
        }
    }
}
