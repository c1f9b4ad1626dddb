/*
 * Shows the podcast player screen. It draws the episode artwork, the title and the elapsed and
 * total time, and its play, pause, stop, restart, rewind and fast-forward buttons call the hosting
 * activity. updateMetaData and updateState are called from outside with session data, and
 * onCreateView also pulls the activity's current metadata and state. A main-thread Handler polls
 * the activity's podcast position every 600 ms while the resumed flag is set. updateState,
 * onResume and onPause start and stop that loop, and the time text uses the duration that only
 * updateMetaData sets.
 */
package dk.jp.android.features.mediaPlayer.podcast

import activityutils.AnalyticsTracker
import activityutils.getSimpleClassName
import activityutils.load
import activityutils.nullIfBlank
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.support.v4.media.session.PlaybackStateCompat.STATE_PAUSED
import android.support.v4.media.session.PlaybackStateCompat.STATE_PLAYING
import android.support.v4.media.session.PlaybackStateCompat.STATE_STOPPED
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dk.jp.android.features.shared.BaseFragment
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import app.databinding.FragmentPodcastBinding
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import no.energiwatch.R
import java.util.concurrent.atomic.AtomicBoolean

@AndroidEntryPoint(BaseFragment::class)
class PodcastFragment : Hilt_PodcastFragment() {

    @Inject
    lateinit var jpTracking: AnalyticsTracker
    private var mediaId: String? = null
    private var binding: FragmentPodcastBinding? = null
    /**
     * Uses the main looper, so each polling tick runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set while a polling loop is running. Starting only on compareAndSet(false, true) keeps a
     * second, overlapping loop from being posted.
     */
    private val resumed = AtomicBoolean(false)

    /**
     * Episode length in milliseconds. It stays -1 until updateMetaData reads one, and it is shown
     * in parentheses under the position.
     */
    private var duration = -1L

    /**
     * Returns null when the fragment has no context, so the time label is then left empty.
     */
    private fun formatPosition(position: Long): String? =
        context?.let { context ->
            PodcastEpisode.formatDuration(context, position) +
                    "\n(" + PodcastEpisode.formatDuration(context, duration) + ")"
        }

    /**
     * Updates the screen from session metadata. Artwork falls back from ART_URI to
     * DISPLAY_ICON_URI and the title from TITLE to DISPLAY_TITLE, with blank values counted as
     * absent. If both keys are absent, the old image or title stays.
     */
    fun updateMetaData(metadataCompat: MediaMetadataCompat) {
        lifecycleScope.launch(Dispatchers.Main) {
            // A missing or blank media ID leaves the whole screen untouched, duration included.
            metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.let { mediaId ->
                if (!mediaId.isBlank()) {
                    // Injection may not have happened yet when this is called from outside, so
                    // tracking is skipped instead of throwing on the lateinit field.
                    if (::jpTracking.isInitialized) {
                        // A screen view is tracked once per new media ID, so repeated metadata for
                        // the same episode is not counted again.
                        if (mediaId != this@PodcastFragment.mediaId) {
                            this@PodcastFragment.mediaId = mediaId
                            jpTracking.trackScreenView(
                                this@PodcastFragment.getSimpleClassName() ?: "PodcastFragment"
                            )
                        }
                    }

                    (metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_ART_URI)
                        ?.nullIfBlank()
                        ?: metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)
                            ?.nullIfBlank())
                        ?.let { imageUrl ->
                            binding?.ivPodcastImage?.load(imageUrl)
                        }

                    (metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
                        ?.nullIfBlank()
                        ?: metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
                            ?.nullIfBlank())
                        ?.let { title -> binding?.tvTitle?.text = title }

                    // getLong returns 0 for an absent key, so a missing duration replaces -1 with
                    // zero.
                    duration = metadataCompat.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
                }
            }
        }
    }

    // Refreshes the shown playback position after a short delay.
    private fun schedulePlaybackUpdate(): Boolean = handler.postDelayed(this::updatePlaybackPosition, 600L)

    /**
     * One polling tick. For stopped, paused or playing states it writes the activity's position to
     * the time label and passes it to updateFragmentsPosition. Other states skip the update, but
     * the tick still re-posts itself while resumed is true.
     */
    private fun updatePlaybackPosition() {
        getArticleListActivity()?.let {
            when (it.playbackState?.state) {
                STATE_STOPPED, STATE_PAUSED, STATE_PLAYING -> {
                    it.lifecycleScope.launch(Dispatchers.Main) {
                        it.podcastPosition?.toLong()?.let { position ->
                            binding?.tvFormattedTime?.text = formatPosition(position)

                            it.updateFragmentsPosition(position)
                        }
                    }
                }
            }
        }

        if (resumed.get()) {
            schedulePlaybackUpdate()
        }
    }

    /**
     * Sets the state button by playback state. Playing starts the poll loop if none is running and
     * makes the button pause. Any other state ends the loop and makes the button resume.
     */
    fun updateState(state: PlaybackStateCompat) {
        lifecycleScope.launch(Dispatchers.Main) {
            binding?.run {
                when (state.state) {
                    STATE_PLAYING -> {
                        if (resumed.compareAndSet(false, true)) {
                            schedulePlaybackUpdate()
                        }

                        ivPodcastState.setImageResource(R.drawable.ic_podcast_pause)
                        ivPodcastState.setOnClickListener {
                            getArticleListActivity()?.pausePodcastEpisode()
                        }
                    }
                    else -> {
                        resumed.set(false)
                        ivPodcastState.setImageResource(R.drawable.ic_podcast_play)
                        ivPodcastState.setOnClickListener {
                            getArticleListActivity()?.resumePodcastEpisode()
                        }

                        // Posts one more tick so the label shows where playback halted. Because
                        // resumed is false, that tick does not post another.
                        schedulePlaybackUpdate()
                    }
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentPodcastBinding.inflate(inflater, container, false)

        // binding was assigned on the line above, so this check cannot fail.
        requireNotNull(binding).run {
            ivPodcastRestart.setOnClickListener {
                getArticleListActivity()?.restartPodcastEpisode()
            }
            ivPodcastFastforward.run {
                setOnClickListener {
                    getArticleListActivity()?.fastForwardPodcastEpisode()
                }
            }
            ivPodcastRewind.run {
                setOnClickListener {
                    getArticleListActivity()?.rewindPodcastEpisode()
                }
            }
            ivPodcastStop.run {
                setOnClickListener {
                    lifecycleScope.launch(Dispatchers.Main) {
                        getArticleListActivity()?.stopPodcastEpisode()
                    }
                }
            }
        }

        // Shows whatever episode and state the activity already holds, so a new view does not wait
        // for the next change. Dispatchers.Main posts the block, so it runs after the view is
        // returned.
        lifecycleScope.launch(Dispatchers.Main) {
            getArticleListActivity()?.let {
                it.mediaMetadata?.let(this@PodcastFragment::updateMetaData)
                it.playbackState?.let(this@PodcastFragment::updateState)
            }
        }

        return requireNotNull(binding).root
    }

    /**
     * Posts one more tick and asks the activity to refresh its playback state before the binding
     * is dropped. Later ticks find binding null and skip the label.
     */
    override fun onDestroyView() {
        schedulePlaybackUpdate()

        getArticleListActivity()?.updatePlaybackState()

        // Every later view access goes through binding?, so updates arriving after this are
        // ignored.
        binding = null

        super.onDestroyView()
    }

    /**
     * Clearing the flag ends the poll loop at its next tick.
     */
    override fun onPause() {
        resumed.set(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Restarts polling on return, unless updateState already started a loop.
        if (resumed.compareAndSet(false, true)) {
            schedulePlaybackUpdate()
        }
    }
}
