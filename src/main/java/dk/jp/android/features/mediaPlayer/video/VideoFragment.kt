/*
 * Plays a video from a URL passed in the fragment arguments, inside a fullscreen dialog, using a
 * lazily created ExoPlayer. onCreateView inflates the layout. A main-thread coroutine then sizes
 * the container, wires the stop button and attaches the player. Before that, prepareMedia loads
 * the URI and adds a listener that closes fullscreen when playback ends. onPause records in
 * wasPlaying whether playback was running and then pauses, and onResume restores that state.
 * onDestroy stops and releases the player held by the view, while onDestroyView only drops the
 * binding.
 */
package dk.jp.android.features.mediaPlayer.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import activityutils.getSimpleClassName
import activityutils.parseUriOrNull
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.utils.FullscreenDialogFragment
import dk.jp.common.JPLog
import app.databinding.VideoFragmentBinding
import media.player.ExoPlayerProvider
import no.energiwatch.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoFragment : FullscreenDialogFragment() {

    private var binding: VideoFragmentBinding? = null
    private lateinit var videoPlayerView: StyledPlayerView

    /**
     * Created once, on first access, from the application context; if no context is attached then,
     * null is cached and every later access also yields null.
     */
    private val player by lazy {
          context?.applicationContext?.let { ExoPlayerProvider.createPlayer(it, 3) }
    }

    /**
     * Starts true so a resume before any pause asks the player to play.
     */
    private val wasPlaying = AtomicBoolean(true)

    /**
     * Null until the setup coroutine assigns videoPlayerView, and also while the view holds no
     * player or a player that is not an ExoPlayer.
     */
    private val currentPlayer
        get() = if (::videoPlayerView.isInitialized) videoPlayerView.player as? ExoPlayer else null

    private val videoUrl
        get() = arguments?.getString("url_key")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val binding = VideoFragmentBinding.inflate(inflater, container, false)
        this.binding = binding

        // Setup runs in a launched coroutine, so the root view is returned before videoPlayerView
        // is assigned.
        lifecycleScope.launch(Dispatchers.Main) {
            binding.playerContainer.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            // Width stays fixed and height follows from the ratio, e.g. a 1000 px wide container
            // becomes about 600 px high.
            binding.playerContainer.setAspectRatio(1.6666666f)
            videoPlayerView = binding.videoPlayer
            videoPlayerView.setKeepContentOnPlayerReset(true)

            // If the layout has no stop control, findViewById returns null and no listener is set.
            binding.videoPlayer.findViewById<View>(R.id.exo_stop)?.setOnClickListener {
                closeFullscreen()
            }

            videoPlayerView.player = player?.prepareMedia(videoUrl)?.apply {
                playEvenAfterError(false)

                // This block runs before the outer assignment completes, so the view holds no
                // player yet, currentPlayer is null and the seek goes to 0.
                val currentPosition = currentPlayer?.currentPosition ?: 0
                this.seekTo(if (currentPosition > 0) currentPlayer?.currentPosition ?: 0 else 0)
                playEvenAfterError(true)
            }
        }

        return binding.root
    }

    /**
     * Each call is posted to the main thread; a player in an error state is prepared again first
     * so the play flag can take effect.
     */
    private fun ExoPlayer.playEvenAfterError(playWhenReady: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (playerError != null) prepare()
            setPlayWhenReady(playWhenReady)
        }
    }

    /**
     * Returns the same player for chaining. A null or unparsable URL skips loading and prepare,
     * but the end listener is still added. A setMediaItem failure is logged to Crashlytics with
     * the URL as a custom key, and prepare still runs.
     */
    private fun ExoPlayer.prepareMedia(videoUrl: String?): ExoPlayer {
        videoUrl?.parseUriOrNull()?.let { videoUri ->
            MediaItem.fromUri(videoUri).apply {
                try {
                    setMediaItem(this)
                } catch (e: Exception) {
                    val customKey = "videoUrl"
                    Firebase.crashlytics.apply {
                        setCustomKey(customKey, videoUrl)
                    }.let {
                        JPLog.logThrowable(it, this@VideoFragment.getSimpleClassName(), e)
                    }
                }
            }
            prepare()
        }

        addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // Video has ended
                if (playbackState == Player.STATE_ENDED) {
                    closeFullscreen()
                }

                super.onPlaybackStateChanged(playbackState)
            }
        })

        return this
    }

    override fun onDestroy() {
        // To stop an app from running audio in background when VideoFragment is destroyed and ExoPlayerView is
        // removed from view
        currentPlayer?.apply {
            // Only the player attached to the view is released; if setup never ran, nothing is
            // stopped.
            stop()
            release()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Captured before pausing, since pausing makes isPlaying false.
        wasPlaying.set(player?.isPlaying == true)
        player?.playEvenAfterError(false)
        super.onPause()
    }

    override fun onResume() {
        player?.playEvenAfterError(wasPlaying.get())
        super.onResume()
    }

    companion object {
        /**
         *
         * @param stringUrl some video URL to be played
         * @return a new [VideoFragment]
         */
        fun newInstance(stringUrl: String) =
            VideoFragment().apply {
                // The key must match the one videoUrl reads.
                arguments = Bundle().apply {
                    putString(
                        "url_key",
                        stringUrl
                    )
                }
            }
    }
}
