/*
 * Builds a PodcastListFragment from the given title and show episodes and passes it to the
 * activity's replaceFragment when run is called.
 */
package dk.jp.android.features.articleList

import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.android.features.mediaPlayer.podcast.podcastList.PodcastListFragment

class PodcastFragmentCoroutine(
    private val title: String,
    private val episodes: SpreakerShowEpisodes,
    private val activity: ArticleListActivity
) {
    suspend fun run() {
        val podcastListFragment = PodcastListFragment.newInstance(title, episodes)
        activity.replaceFragment(podcastListFragment)
    }
}
