/*
 * Streams podcast metadata into the article list activity for as long as the calling scope lives,
 * pausing while the activity is below STARTED and handing each item to the main thread.
 */
package dk.jp.android.features.articleList

import android.support.v4.media.MediaMetadataCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import dk.jp.android.features.mediaPlayer.podcast.PodcastService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Observes metadata changes from PodcastService while the activity is started.
 */
internal suspend fun CoroutineScope.collectMetadata(
    service: PodcastService,
    activity: ArticleListActivity
) {
    // The collect call suspends until the flow ends or the scope is cancelled, so callers should
    // run this in its own coroutine.
    service.metadata
        .flowWithLifecycle(activity.lifecycle, Lifecycle.State.STARTED)
        .collect { metadata: MediaMetadataCompat ->
            launch(Dispatchers.Main) {
                // Each item gets its own main-thread coroutine in the receiver scope, so a slow UI
                // update does not hold up collection.
                activity.updatePodcastMetaData(metadata)
            }
        }
}
