/*
 * Starts an episode by building the service's own intent for it and passing that directly to
 * handleIntent on the same service.
 */
package dk.jp.android.features.mediaPlayer.podcast

import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode

/**
 * Starts playback of the given episode.
 */
class PlaybackStarter(
    private val service: PodcastService,
    private val episode: PodcastEpisode
) {

    fun start() {
        service.handleIntent(PodcastService.createIntent(service, episode))
    }

}
