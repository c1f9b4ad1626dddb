/*
 * Connects coroutine flows to ArticleListActivity. Four collector classes each take one kind of
 * value (an update type name, a status subtitle, a podcast playback state, a stopped flag) and
 * launch main-dispatcher work against the activity, so emit returns as soon as that work is
 * queued. Extension functions feed the podcast service's flows into these collectors only while
 * the activity is at least STARTED. They also load section content through the activity's view
 * model and pass podcast metadata to any open PodcastFragment.
 */
package dk.jp.android.features.articleList

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import com.google.android.play.core.install.model.AppUpdateType
import dk.jp.android.features.mediaPlayer.podcast.PodcastFragment
import dk.jp.android.features.mediaPlayer.podcast.PodcastService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * Turns an update type name, ignoring case, into an AppUpdateType constant and asks the activity
 * to set up its listener for that type.
 */
internal class TypeNameCollector(
    private val scope: CoroutineScope,
    private val activity: ArticleListActivity
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        onTypeNameChanged(value)
    }

    fun onTypeNameChanged(typeName: String?) {
        this.scope.launch(Dispatchers.Main) {
            typeName?.lowercase()
                ?.let {
                    // For example "Immediate" lowercases to "immediate" and maps to
                    // AppUpdateType.IMMEDIATE; null or any other name yields null, and then no
                    // listener is set up.
                    when (it) {
                        // @AppUpdateType.FLEXIBLE
                        "flexible" -> AppUpdateType.FLEXIBLE
                        // @AppUpdateType.IMMEDIATE
                        "immediate" -> AppUpdateType.IMMEDIATE
                        else -> null
                    }
                }
                ?.let { this@TypeNameCollector.activity.setupAppUpdateInfoListenerOf(it) }
        }
    }
}

internal class SubtitleCollector(
    private val scope: CoroutineScope,
    private val activity: ArticleListActivity
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        onSubtitleChanged(value)
    }

    fun onSubtitleChanged(subtitle: String?) {
        this.scope.launch(Dispatchers.Main) {
            // If the binding is not available, the subtitle is dropped.
            val statusMessage = activity.getBinding()?.statusMessage ?: return@launch
            statusMessage.apply {
                val dividerBrandStatusMessage = activity.getBinding()?.dividerBrandStatusMessage
                // A null or blank subtitle hides both the message and its divider; otherwise both
                // are shown together, so the divider never appears without text.
                if (subtitle.isNullOrBlank()) {
                    visibility = View.GONE
                    dividerBrandStatusMessage?.visibility = View.GONE
                } else {
                    text = subtitle
                    visibility = View.VISIBLE
                    dividerBrandStatusMessage?.visibility = View.VISIBLE
                }
            }
        }
    }
}

private class PlaybackStateCollector(
    private val scope: CoroutineScope,
    private val activity: ArticleListActivity
) : FlowCollector<PlaybackStateCompat> {
    override suspend fun emit(value: PlaybackStateCompat) {
        onPlaybackStateChanged(value)
    }

    fun onPlaybackStateChanged(compat: PlaybackStateCompat) {
        scope.launch(Dispatchers.Main) {
            when (compat.state) {
                PlaybackStateCompat.STATE_PLAYING -> {
                    // Open player sheet
                    if (activity.supportFragmentManager.fragments.find { it is PodcastFragment } == null) {
                        activity.openPodcastFragment()
                    }
                }

                PlaybackStateCompat.STATE_STOPPED -> {
                    activity.stopPodcastEpisode()
                }
            }
            // Runs for every state, after the open or stop handling above.
            activity.updatePlaybackStateOf(compat)
        }
    }
}

private class FlagCollector(
    private val scope: CoroutineScope,
    private val activity: ArticleListActivity
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        onFlagChanged(value)
    }

    fun onFlagChanged(flag: Boolean) {
        scope.launch(Dispatchers.Main) {
            // A false flag does nothing; only true stops the episode.
            if (flag) {
                activity.stopPodcastEpisode()
            }
        }
    }
}

suspend fun ArticleListActivity.loadFragmentContent(fragment: Fragment) {
    // The cast throws ClassCastException if the fragment is not an ArticleListFragment.
    fun getCurrentSectionUrl() = (fragment as ArticleListFragment).getCurrentSectionUrl()
    this.getArticleListViewModelOf().getContent(getCurrentSectionUrl())
}

suspend fun ArticleListActivity.observePlaybackState(
    scope: CoroutineScope,
    service: PodcastService
) {
    // Collection pauses when the lifecycle drops below STARTED and restarts when it returns there;
    // this call suspends until the flow completes or the calling coroutine is cancelled.
    service.playbackState
        .flowWithLifecycle(this@observePlaybackState.lifecycle, Lifecycle.State.STARTED)
        .collect(PlaybackStateCollector(scope, this))
}

suspend fun ArticleListActivity.observeStopped(scope: CoroutineScope, service: PodcastService) {
    service.stoppedState
        .flowWithLifecycle(this@observeStopped.lifecycle, Lifecycle.State.STARTED)
        .collect(FlagCollector(scope, this))
}

fun ArticleListActivity.updatePodcastMetaData(compat: MediaMetadataCompat) {
    // The safe cast yields null when no PodcastFragment is attached, and then the metadata is
    // ignored.
    val podcastFragment = supportFragmentManager.fragments.find { it is PodcastFragment } as? PodcastFragment
    podcastFragment?.updateMetaData(compat)
}
