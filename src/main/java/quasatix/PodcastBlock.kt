/*
 * Type-14 content item holding a pending podcast episode lookup. It also holds doWhenFailing,
 * which supplies another Deferred of the same type.
 */
package quasatix

import kotlinx.coroutines.Deferred
import app.podcast.notification.PodcastEpisodeCreator

class PodcastBlock(
    val deferredPodcastEpisodeCreatorInterface: Deferred<PodcastEpisodeCreator?>,
    val doWhenFailing: () -> Deferred<PodcastEpisodeCreator?>,
) : ArticleContentItem {

    override val type: Int = 14
}
