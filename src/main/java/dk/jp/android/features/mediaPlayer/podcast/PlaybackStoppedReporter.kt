/*
 * Sends a StoppedDone podcast event for the episode through the service's tracking. The event
 * carries the playback position read at the moment report is called.
 */
package dk.jp.android.features.mediaPlayer.podcast

import activityutils.SnowplowTracker
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode

/**
 * Reports that playback of the episode has stopped.
 */
class PlaybackStoppedReporter(
    private val service: PodcastService,
    private val episode: PodcastEpisode
) {

    fun report() {
        service.jpTracking.trackPodcastEvent(
            episode,
            SnowplowTracker.PodcastPlaybackEvent.StoppedDone,
            service.getCurrentPosition()
        )
    }

}
