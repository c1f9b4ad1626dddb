/*
 * Builds a configured ExoPlayer from default ExoPlayer components. It uses adaptive track
 * selection driven by a bandwidth meter, a media source factory that reads both local and network
 * URIs, and audio attributes with automatic audio-focus handling. Each call assembles its own
 * factories, selector, meter and collector, so every player it returns is independent of the
 * others.
 */
package media.player

import android.content.Context
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.Util

class ExoPlayerProvider {
    companion object {
        /**
         * audioAttributeContentType goes straight into AudioAttributes, so it is expected to be
         * one of the C.AUDIO_CONTENT_TYPE_ constants, such as speech or music. The caller owns the
         * returned player and must call release on it.
         */
        fun createPlayer(applicationContext: Context, audioAttributeContentType: Int): ExoPlayer {
            val renderersFactory = DefaultRenderersFactory(applicationContext)
            // The adaptive factory lets the selector switch between renditions of a stream as the
            // bandwidth estimate changes.
            val trackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(applicationContext, trackSelectionFactory)

            val extractorsFactory = DefaultExtractorsFactory()
            // Network URIs are read through ExoPlayer's HTTP data source. Local,
            // asset and content URIs are handled by DefaultDataSource itself. The user agent is
            // derived from the package name.
            val dataSourceFactory = DefaultDataSource.Factory(
                applicationContext,
                DefaultHttpDataSource.Factory()
                    .setUserAgent(Util.getUserAgent(applicationContext, applicationContext.packageName))
            )
            val mediaSourceFactory = DefaultMediaSourceFactory(
                dataSourceFactory,
                extractorsFactory,
            )

            val loadControl = DefaultLoadControl()
            // Each call builds a separate meter, so bandwidth estimates are not shared between
            // players.
            val bandwidthMeter = DefaultBandwidthMeter.Builder(applicationContext).build()
            val analyticsCollector = DefaultAnalyticsCollector(Clock.DEFAULT)

            val player = ExoPlayer.Builder(
                applicationContext,
                renderersFactory,
                mediaSourceFactory,
                trackSelector,
                loadControl,
                bandwidthMeter,
                analyticsCollector,
            ).build()

            val audioAttributes = AudioAttributes.Builder()
                .setContentType(audioAttributeContentType)
                .setUsage(C.USAGE_MEDIA)
                .build()

            // Passing true makes the player manage audio focus itself: it requests focus when
            // playback starts and pauses or ducks when another app takes focus.
            player.setAudioAttributes(audioAttributes, true)

            return player
        }
    }
}
