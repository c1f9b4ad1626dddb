/*
 * Shows a podcast episode list. newInstance puts a title and a show's episodes into the arguments,
 * and onCreate reads them back. onCreateView inflates the binding, attaches the shared adapter to
 * the RecyclerView and streams the view model's podcastItems into it. When episodes are present,
 * it also tracks a screen view, hands the episodes to viewModel.getContent, and has the hosting
 * activity recolor its divider and open the section. Playback position and state updates from
 * outside go straight to the adapter. The binding exists only between onCreateView and
 * onDestroyView.
 */
package dk.jp.android.features.mediaPlayer.podcast.podcastList

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import dk.jp.android.features.shared.BaseFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import activityutils.AnalyticsTracker
import activityutils.getSimpleClassName
import activityutils.tagFor
import app.databinding.PodcastListFragmentBinding
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.common.JPLog
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import no.energiwatch.R
import podcast.PodcastListAdapter
import podcast.PodcastListViewModel

@AndroidEntryPoint(BaseFragment::class)
class PodcastListFragment : Hilt_PodcastListFragment() {

    val viewModel: PodcastListViewModel by viewModels()
    private val adapter = PodcastListAdapter()
    /**
     * Null when the arguments lack the parcelable, in which case onCreateView skips tracking,
     * content loading and the activity updates.
     */
    private var showEpisodes: SpreakerShowEpisodes? = null
    private var title: String? = null

    private var binding: PodcastListFragmentBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The class-typed getParcelable overload exists only from API 33, so older versions use
        // the untyped call.
        showEpisodes = if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelable(
                "SPREAKER_SHOW_EPISODES_BUNDLE_KEY",
                SpreakerShowEpisodes::class.java
            )
        } else { // deprecated on API 33+
            arguments?.getParcelable("SPREAKER_SHOW_EPISODES_BUNDLE_KEY")
        }
        title = arguments?.getString("title_key")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Runs on the view model's scope, so this log is not tied to the view lifecycle.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            JPLog.logDebug(this@PodcastListFragment.getSimpleClassName(), "Initializing " + viewModel.tagFor())
        }
        val binding = PodcastListFragmentBinding.inflate(inflater, container, false)
        this.binding = binding
        val recyclerView = binding.podcastList
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapter

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            // Items are collected only while the fragment's view is at least STARTED; collection
            // pauses below that and resumes later.
            viewModel.podcastItems.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect {
                // Adapter updates must happen on the main thread
                launch(Dispatchers.Main) {
                    adapter.podcastListContent = it
                }
            }
        }

        showEpisodes?.let {
            // Tracking is only sent once the injected tracker is available
            if (::jpTracking.isInitialized) {
                val screenName = this@PodcastListFragment.getSimpleClassName() ?: "PodcastListFragment"
                jpTracking.trackScreenView(name = screenName)
            }
            viewModel.getContent(it)
            // Captures the property's current value in a local for the coroutine below.
            val title = title
            val activity = this@PodcastListFragment.getArticleListActivity()
            // Uses the activity's scope, so this work can outlive the fragment's view; if
            // getArticleListActivity returns null, nothing runs.
            activity?.lifecycleScope?.launch(Dispatchers.Main) {
                activity.updateDividerColor(
                    ContextCompat.getColor(
                        binding.root.context,
                        R.color.colorPrimary
                    )
                )
                activity.openSection(title, false)
            }
        }

        return binding.root
    }

    @Inject
    lateinit var jpTracking: AnalyticsTracker

    /**
     * The adapter is a field that outlives each view, so the RecyclerView's references to it and
     * to the layout manager are cleared before the binding is dropped.
     */
    override fun onDestroyView() {
        binding?.podcastList?.apply {
            layoutManager = null
            adapter = null
        }
        binding = null
        super.onDestroyView()
    }

    /**
     * Passes one position to the adapter, which applies it to every item.
     */
    fun updatePlaybackPosition(newPos: Long) {
        adapter.updateAllPlaybackPositions(newPos)
    }

    fun updatePlaybackState(playbackState: Int) {
        adapter.updateAllPlaybackStates(playbackState)
    }

    companion object {
        /**
         * The keys must match those read in onCreate; a null title is stored as is and later
         * reaches openSection as null.
         */
        fun newInstance(title: String?, spreakerShowEpisodes: SpreakerShowEpisodes): PodcastListFragment {
            val fragment = PodcastListFragment()
            val args = Bundle()
            args.putString("title_key", title)
            args.putParcelable("SPREAKER_SHOW_EPISODES_BUNDLE_KEY", spreakerShowEpisodes)
            fragment.arguments = args
            return fragment
        }
    }
}
