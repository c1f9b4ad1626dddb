/*
 * Binds a podcast block in an article to a now-playing row. It awaits a deferred episode creator,
 * fills the row with the episode's image, title, duration, date and stored playback position, and
 * shows a play, pause or retry icon. Loading runs on the IO dispatcher, and view changes are
 * posted to the main dispatcher through the holder's coroutine scope. The podcastEpisode field
 * links the steps: the load sets it, and the play listener, the position lookup and updateState
 * read it.
 */
package dk.jp.android.features.articleView.articleContent.holders

import activityutils.coroutineScope
import activityutils.load
import activityutils.toRelativeString
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import app.article.holders.ArticleContentHolder
import app.databinding.NowPlayingBinding
import app.podcast.notification.PodcastEpisodeCreator
import quasatix.ArticleContentItem
import quasatix.PodcastBlock
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import database.DatabaseHolder
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.common.JPLog
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.energiwatch.R

class ArticlePodcastEpisodeCreatorInterfaceContentHolder(view: View) : ArticleContentHolder(view) {
    /**
     * Stays null until a load for the current binding succeeds, and is readable from outside
     * through the public getter.
     */
    var podcastEpisode: PodcastEpisode? = null
        private set
    private val binding = NowPlayingBinding.bind(view)

    override fun bind(content: ArticleContentItem) {
        content as PodcastBlock
        // Cleared before loading so that a reused holder cannot start its previous episode: until
        // the new load succeeds, the play listener finds null and does nothing.
        podcastEpisode = null
        setupPodcastOrRetry(content.deferredPodcastEpisodeCreatorInterface, content.doWhenFailing)
    }

    private fun addPodcastPauseButton() {
        coroutineScope.launch(Dispatchers.Main) {
            binding.podcastState.setImageResource(R.drawable.ic_podcast_pause)
            // The listener replaces any earlier one on the container, so the row holds one action
            // at a time.
            binding.container.setOnClickListener {
                getArticleListActivity()?.pausePodcastEpisode()
            }
        }
    }

    private fun addPodcastPlayButton() {
        coroutineScope.launch(Dispatchers.Main) {
            binding.podcastState.setImageResource(R.drawable.ic_podcast_play)
            binding.container.setOnClickListener {
                // The episode is read when the row is tapped, not when the listener is set, so a
                // tap before a load completes does nothing.
                podcastEpisode?.let { podcastEpisode ->
                    getArticleListActivity()?.startPodcastEpisode(podcastEpisode)
                }
            }
        }
    }

    private fun setupPodcastOrRetry(
        podcastEpisodePagination: Deferred<PodcastEpisodeCreator?>,
        doWhenFailing: () -> Deferred<PodcastEpisodeCreator?>
    ) {
        // The load and the state reset share one coroutine; an exception after the load is only
        // logged and recorded, so the holder keeps the play icon and any click listener already set.
        coroutineScope.launch(Dispatchers.IO) {
            try {
                // Resets the row to the play icon before the await. Because bind cleared the
                // field, the position refresh inside this call finds no episode and is skipped.
                launchStateUpdate(PlaybackStateCompat.STATE_NONE)
                // A load that fails counts as a null result, so it offers the same retry.
                val podcastEpisode: PodcastEpisode? = try {
                    podcastEpisodePagination.await()?.createPodcastEpisode(itemView.context)
                } catch (exception: Exception) {
                    JPLog.logDebug(TAG, exception.toString())
                    Firebase.crashlytics.recordException(exception)
                    null
                }

                if (podcastEpisode != null) {
                    updatePodcast(podcastEpisode)
                } else {
                    this@ArticlePodcastEpisodeCreatorInterfaceContentHolder.podcastEpisode = null
                    launch(Dispatchers.Main) {
                        binding.podcastImage.setImageResource(R.drawable.ic_logo_simple)
                        binding.tvTitle.text = itemView.resources.getString(R.string.retry_button)
                        binding.podcastState.setImageResource(R.drawable.ic_podcast_retry)

                        binding.container.setOnClickListener {
                            // Each retry asks doWhenFailing for a fresh deferred and passes the
                            // same callback on, so the row can be retried any number of times.
                            setupPodcastOrRetry(doWhenFailing(), doWhenFailing)
                        }
                    }
                }
            } catch (exception: Exception) {
                JPLog.logDebug(TAG, exception.toString())
                Firebase.crashlytics.recordException(exception)
            }
        }
    }

    fun updatePlaybackPosition(formattedPosition: String) {
        coroutineScope.launch(Dispatchers.Main) {
            binding.tvCurrentlyPlayed.text = formattedPosition
        }
    }

    private fun updatePlaybackPositionFromDatabase() {
        podcastEpisode?.id?.let { podcastEpisodeId ->
            coroutineScope.launch(Dispatchers.IO) {
                // Stays 0 when the lookup throws, so the label then shows a zero position rather
                // than an older one.
                var position: Long? = 0

                try {
                    // The database holder is built on the main dispatcher, and the DAO query then
                    // runs back on IO.
                    val db = withContext(Dispatchers.Main) {
                        DatabaseHolder(itemView.context.applicationContext).database
                    }
                    position = db.podcastDao().getPodcast(podcastEpisodeId)?.position ?: 0
                } catch (t: java.lang.Exception) {
                    JPLog.logThrowable(Firebase.crashlytics, TAG, t, "")
                }

                val formattedDuration = PodcastEpisode.formatDuration(itemView.context, position ?: 0)
                updatePlaybackPosition(formattedDuration)
            }
        }
    }

    private fun updatePodcast(podcastEpisode: PodcastEpisode) {
        // Set before any UI work so that the play listener and the position lookup already see the
        // new episode.
        this@ArticlePodcastEpisodeCreatorInterfaceContentHolder.podcastEpisode = podcastEpisode

        coroutineScope.launch(Dispatchers.Main) {
            binding.podcastImage.load(podcastEpisode.imageUrl)
            binding.tvTitle.text = podcastEpisode.title

            val formattedDuration =
                PodcastEpisode.formatDuration(itemView.context, podcastEpisode.duration)
            binding.tvDuration.text = "($formattedDuration)"

            binding.tvDate.text = podcastEpisode.date?.toRelativeString()

            updatePlaybackPositionFromDatabase()
        }

        // The activity's playback state is applied only when its current media id equals this
        // episode's id as a string, for example "42" for id 42.
        getArticleListActivity()?.let { activity ->
            activity.mediaMetadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
                // is this our podcast episode
                ?.let { podcastEpisodeId ->
                    if (podcastEpisodeId == podcastEpisode.id.toString()) {
                        activity.playbackState?.state?.let { state ->
                            launchStateUpdate(state)
                        }
                    }
                }
        }
    }

    /**
     * For the episode that is current in the activity, this applies the given state, or the
     * activity's own state when the argument is null. For any other episode it shows the play
     * icon. Nothing happens before an episode is loaded or when there is no activity.
     */
    fun updateState(playbackStateCompat: Int?) {
        Log.d("updateState", "playbackStateCompat: $playbackStateCompat")

        getArticleListActivity()?.let { podcastPlayer ->
            Log.d("updateState", "before podcastEpisode")

            podcastEpisode?.let { podcastEpisode ->
                Log.d("updateState", "podcastEpisode: $podcastEpisode")

                if (podcastPlayer.mediaMetadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == podcastEpisode.id.toString()) {
                    Log.d(
                        "updateState",
                        "METADATA_KEY_MEDIA_ID: ${
                            podcastPlayer.mediaMetadata?.getString(
                                MediaMetadataCompat.METADATA_KEY_MEDIA_ID
                            )
                        }"
                    )

                    (playbackStateCompat ?: podcastPlayer.playbackState?.state)
                        ?.let {
                            Log.d("updateState", "playbackStateCompat: $it")
                            launchStateUpdate(it)
                        }
                } else {
                    addPodcastPlayButton()
                }
            }
        }
    }

    /**
     * Only STATE_PLAYING shows pause; every other state, including STATE_NONE and STATE_PAUSED,
     * shows play. The stored position is refreshed on each change.
     */
    private fun launchStateUpdate(it: Int) {
        coroutineScope.launch(Dispatchers.Main) {
            if (it == PlaybackStateCompat.STATE_PLAYING) {
                addPodcastPauseButton()
            } else {
                addPodcastPlayButton()
            }

            updatePlaybackPositionFromDatabase()
        }
    }

    companion object {
        private val TAG = ArticlePodcastEpisodeCreatorInterfaceContentHolder::class.java.simpleName
    }
}
