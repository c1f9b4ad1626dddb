/*
 * Turns a show's episode items into podcast blocks and publishes them as a state flow that starts
 * empty. The whole list is emitted once, replacing the previous value.
 */
package podcast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import quasatix.PodcastBlock
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class PodcastListViewModel : ViewModel() {
    private val _podcastItems = MutableStateFlow<List<PodcastBlock>>(listOf())
    val podcastItems: StateFlow<List<PodcastBlock>>
        get() = _podcastItems

    /** public api */

    fun getContent(spreakerShowEpisodes: SpreakerShowEpisodes) {
        val list = arrayListOf<PodcastBlock>()
        spreakerShowEpisodes.response.items.forEach {
            // Each block wraps its episode in an already-completed deferred, and its failure
            // fallback returns a completed deferred of the same episode.
            list.add(
                PodcastBlock(
                    deferredPodcastEpisodeCreatorInterface = CompletableDeferred(it),
                    doWhenFailing = { CompletableDeferred(it) }
                )
            )
        }

        // The emit runs on the Default dispatcher inside viewModelScope, so it ends when the view
        // model is cleared.
        viewModelScope.launch(Dispatchers.Default) {
            _podcastItems.emit(list)
        }
    }
}
