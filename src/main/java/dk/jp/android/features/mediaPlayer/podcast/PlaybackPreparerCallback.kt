/*
 * Hooks the media session's prepare requests up to episode loading. Only URI prepare/play is
 * advertised, and only URIs under the Spreaker episodes API prefix are acted on. Those are
 * resolved in a coroutine in the service's lifecycleScope, so the work stops when the service
 * lifecycle is destroyed.
 */
package dk.jp.android.features.mediaPlayer.podcast

import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Prepares Spreaker episode URIs for playback via [UriEpisodeResolver];
 * other prepare requests are ignored.
 */
class PlaybackPreparerCallback(private val service: PodcastService) : MediaSessionConnector.PlaybackPreparer {

    override fun onPrepareFromSearch(query: String, playWhenReady: Boolean, extras: Bundle?) {
    }

    override fun onPrepare(playWhenReady: Boolean) {
    }

    /**
     * The two flags are distinct single bits, so adding them equals OR-ing them.
     */
    override fun getSupportedPrepareActions() =
        PlaybackStateCompat.ACTION_PREPARE_FROM_URI + PlaybackStateCompat.ACTION_PLAY_FROM_URI

    /**
     * playWhenReady and extras are ignored, and a non-matching URI is dropped without any
     * response.
     */
    override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {
        if (uri.toString().startsWith("https://api.spreaker.com/v2/episodes/")) {
            service.lifecycleScope.launch(Dispatchers.IO) {
                UriEpisodeResolver(uri, service).resolve(this)
            }
        }
    }

    /**
     * Returning false tells the connector the command was not handled here.
     */
    override fun onCommand(player: Player, command: String, extras: Bundle?, cb: ResultReceiver?) =
        false

    override fun onPrepareFromMediaId(mediaId: String, playWhenReady: Boolean, extras: Bundle?) {
    }
}
