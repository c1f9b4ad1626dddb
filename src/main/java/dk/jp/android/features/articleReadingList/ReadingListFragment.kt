package dk.jp.android.features.articleReadingList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.network.bff.Resource
import app.network.bff.Resource.Status
import app.databinding.ReadingListFragmentBinding
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import no.energiwatch.R
import readinglist.ReadingListAdapter
import readinglist.ReadingListSwipeCallback
import readinglist.ToggleResult
import app.sync.LoadStrategy
import activityutils.AnalyticsTracker
import util.getSimpleClassName
import util.setNoAccessLoggedInVisibility
import util.setNoAccessResources
import util.setReadingListEmptyContent
import util.tagFor

/**
 * Shows the reading list in a RecyclerView, swapping among the list, a loading indicator, an empty
 * state and a no-access state. Every state change goes through updateVisibilityState.
 */
class ReadingListFragment : Hilt_ReadingListFragment() {

    companion object {
        /**
         * A null title is stored as an empty string. So for a fragment built here, the title
         * getter never returns null, and the toolbar title is always set, even to an empty string.
         */
        fun newInstance(title: String?): ReadingListFragment {
            val fragment = ReadingListFragment()
            val args = Bundle()
            args.putString("title_key", title ?: "")
            fragment.arguments = args
            return fragment
        }
    }

    @Inject
    lateinit var jpTracking: AnalyticsTracker

    private var binding: ReadingListFragmentBinding? = null
    private var userAccessData: UserAccessData? = null

    private val readingListAdapter = ReadingListAdapter()

    private val viewModel: ReadingListViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Logs off the main thread in the view model's scope, so the log line does not wait on
        // view creation.
        viewModel.viewModelScope.launch(Dispatchers.Default) {
            JPLog.logDebug(
                this@ReadingListFragment.getSimpleClassName(),
                "Initialising the ${viewModel.tagFor()}"
            )
        }
        val viewBinding = ReadingListFragmentBinding.inflate(
            inflater,
            container,
            false
        )
        binding = viewBinding
        viewBinding.apply {
            val title = this@ReadingListFragment.title
            if (title != null) {
                getArticleListActivity()?.let { activity ->
                    activity.lifecycleScope.launch(Dispatchers.Main) {
                        activity.setToolbarColor(
                            ContextCompat.getColor(
                                root.context,
                                R.color.colorPrimary
                            )
                        )
                        activity.setToolbarTitle(title)
                    }
                }
            }

            with(recyclerView) {
                layoutManager = LinearLayoutManager(context)
                adapter = readingListAdapter
            }

            swipeRefreshLayout.apply {
                setColorSchemeResources(R.color.colorPrimary)

                // A manual pull asks for online data first. The first load below asks for offline
                // data first.
                setOnRefreshListener {
                    viewModel.loadReadingList(0, LoadStrategy.ONLINE_WITH_FALLBACK)
                }
            }

            // Collectors are started before the first load is requested.
            attachViewModelObservers()
            viewModel.loadReadingList(0, LoadStrategy.OFFLINE_WITH_FALLBACK)

            // Attach swipe-to-delete.
            ItemTouchHelper(object : ReadingListSwipeCallback() {
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    // The row is removed from the adapter before the empty check. If the list is
                    // now empty, it is reloaded from the network so the empty state shows what the
                    // server holds.
                    lifecycleScope.launch(Dispatchers.Main) {
                        (recyclerView.adapter as? ReadingListAdapter)?.removeViewHolder(viewHolder)
                        if (viewModel.fetchToggleResult() == ToggleResult.IS_EMPTY) {
                            viewModel.loadReadingList(0, LoadStrategy.ONLINE_WITH_FALLBACK)
                        }
                        getArticleListActivity()?.refreshCustomContent()
                    }
                }
            }).apply {
                // binding was assigned above, so this is the RecyclerView just inflated.
                attachToRecyclerView(binding?.recyclerView)
            }

            constraintNoAccessContent.apply {
                setNoAccessResources(this, null) {
                    viewModel.handleNoAccessAction(it)
                }
            }

            setReadingListEmptyContent(constraintEmptyContent)

            // Sets an initial state with no resource. The state then depends only on access and
            // the toggle result.
            updateVisibilityState(binding = this)
        }

        return viewBinding.root
    }

    /**
     * The adapter is a fragment field that outlives the view, so it is detached from the old
     * RecyclerView here. Clearing binding makes pending callbacks that check binding skip their
     * view updates.
     */
    override fun onDestroyView() {
        binding?.recyclerView?.let {
            it.adapter = null
            it.layoutManager = null
        }
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Collection pauses below STARTED, so state is recomputed whenever the fragment comes
        // back.
        binding?.let {
            updateVisibilityState(it)
        }
        getArticleListActivity()?.updateNavigationForReadingList(this@ReadingListFragment)
    }

    private fun attachViewModelObservers() {
        // Collects off the main thread. Each emission hops to Main before it touches views.
        lifecycleScope.launch(Dispatchers.Default) {
            viewModel.readingListFlow()
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect {
                    launch(Dispatchers.Main) {
                        binding?.let { binding ->
                            updateVisibilityState(
                                binding = binding,
                                readingListItemsResource = it
                            )
                        }
                    }
                }
        }
        lifecycleScope.launch(Dispatchers.Default) {
            viewModel.userAccessData
                .flowWithLifecycle(lifecycle, Lifecycle.State.STARTED)
                .collect {
                    // The first emission only records the value, because userAccessData starts
                    // null. A later, different value, such as a login or logout, forces an online
                    // reload of the list.
                    if (userAccessData != null && userAccessData != it) {
                        viewModel.loadReadingList(0, LoadStrategy.ONLINE_WITH_FALLBACK)
                    }
                    userAccessData = it
                    launch(Dispatchers.Main) {
                        binding?.let { binding ->
                            updateVisibilityState(binding = binding)
                        }
                    }
                }
        }
    }

    /**
     * Precedence is: no access, then no resource (a state from the toggle result), then the
     * resource status. Runs on Main because it changes views.
     */
    private fun updateVisibilityState(
        binding: ReadingListFragmentBinding,
        readingListItemsResource: Resource<ReadingListWithOffset>? = null,
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            if (!viewModel.hasAccess()) {
                // No access: show the no-access content.
                binding.constraintNoAccessContent.apply {
                    setNoAccessLoggedInVisibility(this) {
                        viewModel.isLoggedIn()
                    }
                }
                binding.loadingIndicator.visibility = View.GONE
                binding.recyclerView.visibility = View.GONE
                binding.emptyContainer.visibility = View.GONE
                binding.noAccessContainer.visibility = View.VISIBLE

                binding.swipeRefreshLayout.apply {
                    isRefreshing = false
                }

                // Without access, the resource is ignored and the list is never shown.
                return@launch
            }
            if (readingListItemsResource == null) {
                binding.loadingIndicator.visibility = View.GONE
                when (viewModel.fetchToggleResult()) {
                    ToggleResult.IS_EMPTY -> {
                        // Empty state.
                        binding.recyclerView.visibility = View.GONE
                        binding.emptyContainer.visibility = View.VISIBLE
                        binding.noAccessContainer.visibility = View.GONE
                    }
                    ToggleResult.UNAUTHORIZED -> {
                        // Unauthorized state.
                        binding.constraintNoAccessContent.apply {
                            setNoAccessLoggedInVisibility(this) {
                                viewModel.isLoggedIn()
                            }
                        }
                        binding.recyclerView.visibility = View.GONE
                        binding.emptyContainer.visibility = View.GONE
                        binding.noAccessContainer.visibility = View.VISIBLE
                    }
                    else -> {
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.emptyContainer.visibility = View.GONE
                        binding.noAccessContainer.visibility = View.GONE
                    }
                }
                binding.swipeRefreshLayout.apply {
                    isRefreshing = false
                }

                return@launch
            }
            when (readingListItemsResource.status) {
                // On error, the list and empty views keep their current visibility. Only the
                // loading indicators are stopped.
                Status.ERROR -> {
                    // Re-reads the fragment's binding, so this step is skipped if the view was
                    // destroyed before the coroutine ran.
                    this@ReadingListFragment.binding?.loadingIndicator?.visibility = View.GONE
                    binding.swipeRefreshLayout.apply {
                        isRefreshing = false
                    }
                    JPLog.logError(
                        this@ReadingListFragment.getSimpleClassName(),
                        "Error fetching reading list data! ${readingListItemsResource.throwable}"
                    )
                }
                Status.LOADING -> {
                    this@ReadingListFragment.binding?.let { currentBinding ->
                        currentBinding.loadingIndicator.visibility = View.VISIBLE
                        currentBinding.recyclerView.visibility = View.GONE
                        currentBinding.emptyContainer.visibility = View.GONE
                        currentBinding.noAccessContainer.visibility = View.GONE

                        currentBinding.swipeRefreshLayout.apply {
                            isRefreshing = true
                        }
                    }
                }
                Status.SUCCESS -> {
                    readingListItemsResource.data?.let { news ->
                        // Update the adapter.
                        readingListAdapter.addPage(news)
                        this@ReadingListFragment.binding?.let { currentBinding ->
                            currentBinding.loadingIndicator.visibility = View.GONE
                            // Setup the feed to recycler view. Or empty and login state.
                            if (readingListAdapter.hasItems()) {
                                currentBinding.recyclerView.visibility = View.VISIBLE
                                currentBinding.emptyContainer.visibility = View.GONE
                                currentBinding.noAccessContainer.visibility = View.GONE
                            } else {
                                // Runs as a separate coroutine, after the current block has
                                // finished.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    when (viewModel.fetchToggleResult()) {
                                        ToggleResult.IS_EMPTY -> {
                                            // Empty state.
                                            currentBinding.recyclerView.visibility = View.GONE
                                            currentBinding.emptyContainer.visibility = View.VISIBLE
                                            currentBinding.noAccessContainer.visibility = View.GONE
                                        }
                                        ToggleResult.UNAUTHORIZED -> {
                                            // Unauthorized state.
                                            currentBinding.constraintNoAccessContent.apply {
                                                setNoAccessLoggedInVisibility(this) {
                                                    viewModel.isLoggedIn()
                                                }
                                            }
                                            currentBinding.recyclerView.visibility = View.GONE
                                            currentBinding.emptyContainer.visibility = View.GONE
                                            currentBinding.noAccessContainer.visibility = View.VISIBLE
                                        }
                                        else -> {
                                            currentBinding.recyclerView.visibility = View.VISIBLE
                                            currentBinding.emptyContainer.visibility = View.GONE
                                            currentBinding.noAccessContainer.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        }
                        // The injected tracker is checked first, because reading an unset lateinit
                        // property throws. A screen view is sent on every successful result with
                        // data.
                        if (this@ReadingListFragment::jpTracking.isInitialized) {
                            jpTracking.trackScreenView(
                                this@ReadingListFragment.getSimpleClassName() ?: "ReadingListFragment"
                            )
                        }
                    }
                    // Runs for every SUCCESS, even when data is null.
                    binding.swipeRefreshLayout.apply {
                        isRefreshing = false
                    }
                }
            }
        }
    }

    private val title: String?
        get() = arguments?.getString("title_key")

}
