/*
 * Binds a podcast card for a Spreaker block in an article by waiting for two deferred results, the
 * show's episodes and the show itself. When both are non-null, the card shows the show's image and
 * title, and a click opens the episode list through the article list activity. If either is null,
 * the card switches to a retry state whose click builds new deferreds and runs the same load
 * again. Each load runs in loadJob, which is cancelled before the next one starts so an earlier
 * load cannot overwrite a later bind.
 */
package app.article.holders

import activityutils.coroutineScope
import activityutils.load
import android.view.View
import app.databinding.PodcastCardBinding
import quasatix.ArticleContentItem
import quasatix.SpreakerBlock
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.common.JPLog
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import no.energiwatch.R

class ArticleSpreakerShowContentHolder(view: View) : ArticleContentHolder(view) {

    companion object {
        val TAG = ArticleSpreakerShowContentHolder::class.java.simpleName
    }

    private val binding = PodcastCardBinding.bind(itemView)

    private var loadJob: Job? = null

    override fun bind(content: ArticleContentItem) {
        // The cast throws ClassCastException if this holder is bound to any other content type.
        val spreakerBlock: SpreakerBlock = content as SpreakerBlock
        updateShowOrRetry(spreakerBlock.deferredShowEpisodes, spreakerBlock.deferredShow, spreakerBlock.doWhenFailing)

    }

    private fun updateShow(
        showEpisodesResponse: SpreakerShowEpisodes,
        show: SpreakerShow
    ) {
        // Main.immediate runs the block at once when already on the main thread, as it is when
        // called from the withContext below.
        coroutineScope.launch(Dispatchers.Main.immediate) {
            val showTitle = show.response.show.title

            binding.podcastImage.load(url = show.response.show.imageUrl)
            binding.tvShow.text = showTitle
            itemView.setOnClickListener {
                getArticleListActivity()?.openSpreakerShowEpisodes(showTitle, showEpisodesResponse)
            }
        }
    }

    private fun updateShowOrRetry(
        deferredShowEpisodes: Deferred<SpreakerShowEpisodes?>,
        deferredShow: Deferred<SpreakerShow?>,
        doWhenFailing: Pair<() -> Deferred<SpreakerShowEpisodes?>, () -> Deferred<SpreakerShow?>>
    ) {
        loadJob?.cancel()
        loadJob = coroutineScope.launch(Dispatchers.Default) {
            try {
                // Hides the retry state left over from an earlier failed attempt before awaiting.
                launch(Dispatchers.Main) {
                    binding.podcastState.visibility = View.GONE
                }

                // Both deferreds are already running, so awaiting them one after the other waits
                // only as long as the slower one.
                val showEpisodes = deferredShowEpisodes.await()
                val show = deferredShow.await()
                if (showEpisodes != null && show != null) {
                    withContext(Dispatchers.Main) { updateShow(showEpisodes, show) }
                } else {
                    // This is launched as a child of loadJob, so cancelling loadJob before it runs
                    // also skips this UI update.
                    launch(Dispatchers.Main) {
                        binding.podcastImage.setImageResource(R.drawable.ic_logo_simple)
                        binding.podcastState.visibility = View.VISIBLE
                        binding.tvShow.text = itemView.context.getString(R.string.retry_button)

                        // Reuse whatever already loaded and only request the missing parts again
                        itemView.setOnClickListener {
                            // For example, if the episodes loaded but the show is null, the
                            // episodes are wrapped in an already completed deferred and only the
                            // second factory is called.
                            val newDeferredShowEpisodes = showEpisodes?.let {
                                CompletableDeferred<SpreakerShowEpisodes?>(showEpisodes)
                            } ?: doWhenFailing.first.invoke()

                            val newDeferredShow = show?.let {
                                CompletableDeferred<SpreakerShow?>(show)
                            } ?: doWhenFailing.second.invoke()

                            updateShowOrRetry(
                                deferredShowEpisodes = newDeferredShowEpisodes,
                                deferredShow = newDeferredShow,
                                doWhenFailing = doWhenFailing
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures from awaiting or from the UI updates are logged and reported instead of
                // propagating, and the card keeps whatever it last showed.
                JPLog.logDebug(TAG, e.toString())
                Firebase.crashlytics.recordException(e)
            }
        }
    }
}
