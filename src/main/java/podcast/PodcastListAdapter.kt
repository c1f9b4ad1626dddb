/*
 * Shows podcast blocks in a RecyclerView and pushes playback progress into visible rows. Assigning
 * podcastListContent compares the old and new lists by equality and dispatches the differences,
 * and binding hands each block to its holder. Attached holders are tracked through weak
 * references, so the two update methods reach only rows currently on screen. Detaching a row drops
 * its entry, and attaching a row first syncs it with the activity's current playback state.
 */
package podcast

import activityutils.ListDiffing
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dk.jp.android.features.articleView.articleContent.holders.ArticlePodcastEpisodeCreatorInterfaceContentHolder as ArticlePodcastEpisodeHolder
import quasatix.PodcastBlock
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import no.energiwatch.R
import java.lang.ref.WeakReference
import kotlin.properties.Delegates

/** Updates progress on playback */
class PodcastListAdapter : RecyclerView.Adapter<ArticlePodcastEpisodeHolder>(), ListDiffing {

    /**
     * Weak references do not keep detached views alive, and entries whose holder has been
     * collected are skipped by the update methods.
     */
    var holders: MutableList<WeakReference<ArticlePodcastEpisodeHolder>> = arrayListOf()

    override fun getItemCount(): Int = podcastListContent.size

    /** RecyclerView */

    var podcastListContent: List<PodcastBlock> by Delegates.observable(listOf()) { _, before, after -> dispatchDiff(before, after) { o, n -> o == n } }

    override fun onBindViewHolder(holder: ArticlePodcastEpisodeHolder, i: Int) {
        holder.bind(podcastListContent[i])
    }

    /** Inflation */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticlePodcastEpisodeHolder {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        val inflatedLayout = LayoutInflater.from(parent.context).inflate(R.layout.article_content_podcast_list_item, parent, false)
        return ArticlePodcastEpisodeHolder(inflatedLayout)
    }

    /** recording of active holders for updating playback */

    override fun onViewAttachedToWindow(holder: ArticlePodcastEpisodeHolder) {
        // fetch playback state on attach
        holder.getArticleListActivity()?.playbackState?.let {
            holder.updateState(it.state)
        }

        // record a reference to the ViewHolder for future playback updates
        if (holders.none { it.get() === holder }) holders.add(WeakReference(holder))
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ArticlePodcastEpisodeHolder) {
        // dispose weak references to holders who no longer live
        holders.removeAll { it.get() === holder }
        super.onViewDetachedFromWindow(holder)
    }

    /** public api */

    private fun updateHolderPlayback(holder: ArticlePodcastEpisodeHolder, position: Long) {
        // Returns early when the holder has no activity or no bound episode.
        val articleListActivity = holder.getArticleListActivity() ?: return
        val episode = holder.podcastEpisode ?: return
        // With no media metadata this is null and never equals an episode id, so no row is
        // updated.
        val playbackMetadataId = articleListActivity.mediaMetadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)

        // check that the holder is the currently active item, and update it if it is
        if (playbackMetadataId == episode.id.toString()) {
            // Example: if the media id in the activity's metadata is "42", only the holder whose
            // episode id is 42 shows the formatted position; other rows keep their text.
            holder.updatePlaybackPosition(PodcastEpisode.formatDuration(holder.itemView.context, position))
        }
    }

    /**
     * Sends the raw position to every tracked holder that is still alive; updateHolderPlayback
     * then decides which one shows it.
     */
    fun updateAllPlaybackPositions(position: Long) {
        holders.forEach {
            it.get()?.let { updateHolderPlayback(it, position) }
        }
    }

    /**
     * Unlike positions, the state goes to every live tracked holder without matching the episode
     * id.
     */
    fun updateAllPlaybackStates(state: Int) {
        holders.forEach {
            it.get()?.updateState(state)
        }
    }
}
