package dk.jp.android.features.mediaPlayer.podcast

import com.google.android.exoplayer2.ExoPlayer

/**
 * Re-prepares the player if it holds an error, re-attaches it to the notification
 * when playback should start, and applies the play/pause state.
 */
class PlayAfterErrorHandler(
    private val player: ExoPlayer,
    private val playWhenReady: Boolean,
    private val service: PodcastService
) {

    fun handle() {
        player.playerError?.let {
            player.prepare()
        }
        if (playWhenReady) {
            // The notification manager gets service.player, not the player passed to this handler.
            service.playerNotificationManager.setPlayer(service.player)
        }
        // This runs whether or not playWhenReady is set.
        player.playWhenReady = playWhenReady
    }
}
