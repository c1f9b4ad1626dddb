/*
 * Shows a paged reading list inside a swipe-to-refresh container and switches among a progress
 * bar, the list, an empty layout and a no-access layout according to the view model's state.
 * onCreateView inflates the binding and wires the adapter, pull-to-refresh and swipe-to-delete. It
 * then starts collecting the view model's flows and requests the first page. Flow emissions,
 * resume and view creation all end in updateVisibilityState, which launches a main-thread
 * coroutine to pick the visible view. The binding exists only between onCreateView and
 * onDestroyView, so asynchronous callbacks read it through a null check.
 */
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
import activityutils.getSimpleClassName
import activityutils.setNoAccessLoggedInVisibility
import activityutils.setNoAccessResources
import activityutils.setReadingListEmptyContent
import activityutils.tagFor
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.features.shared.BaseFragment

/**
 * Hilt injects jpTracking through the Hilt_ReadingListFragment superclass. The field is lateinit,
 * so updateVisibilityState checks isInitialized before using it.
 */
@AndroidEntryPoint(BaseFragment::class)
class ReadingListFragment : Hilt_ReadingListFragment() {

    companion object {
        /**
         * A null title is stored as an empty string. The title getter then returns a non-null
         * value, and onCreateView still sets the toolbar.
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

    /**
     * Set to null in onDestroyView, so coroutines that outlive the view must re-check it before
     * touching any view.
     */
    private var binding: ReadingListFragmentBinding? = null
    /**
     * Holds the last user-access value seen from the view model. The first emission only records
     * it; a later emission that differs triggers an online reload.
     */
    private var userAccessData: UserAccessData? = null

    /**
     * Created once per fragment instance, so it survives view recreation; onDestroyView only
     * detaches it from the RecyclerView.
     */
    private val readingListAdapter = ReadingListAdapter()

    private val viewModel: ReadingListViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Logging is launched on the view model's scope with Dispatchers.Default, off the
        // inflation path.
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
            // The title comes from the arguments, not the binding. The toolbar update runs on the
            // activity's lifecycleScope on the main thread.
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

            // Attaches the fragment-level adapter, to which addPage appends each page from a
            // SUCCESS resource.
            with(readingList) {
                layoutManager = LinearLayoutManager(context)
                adapter = readingListAdapter
            }

            swipeContainer.apply {
                setColorSchemeResources(R.color.colorPrimary)

                // Pull-to-refresh restarts at offset 0 with ONLINE_WITH_FALLBACK, whereas the
                // initial request below uses OFFLINE_WITH_FALLBACK.
                setOnRefreshListener {
                    viewModel.loadContent(0, LoadStrategy.ONLINE_WITH_FALLBACK)
                }
            }

            attachViewModelObservers()
            // The results of this request reach the view through readingListFlow, which is
            // collected by the observers attached just above.
            viewModel.loadContent(0, LoadStrategy.OFFLINE_WITH_FALLBACK)

            // Attach swipe-to-delete.
            ItemTouchHelper(object : ReadingListSwipeCallback() {
                // The row is removed from the adapter first. If fetchList then reports IS_EMPTY,
                // the list reloads online from offset 0. In either case the activity is asked to
                // refresh its custom content.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        (readingList.adapter as? ReadingListAdapter)?.removeViewHolder(viewHolder)
                        if (viewModel.fetchList() == ToggleResult.IS_EMPTY) {
                            viewModel.loadContent(0, LoadStrategy.ONLINE_WITH_FALLBACK)
                        }
                        getArticleListActivity()?.refreshCustomContent()
                    }
                }
            }).apply {
                // binding was assigned viewBinding above, so this attaches the helper to the same
                // RecyclerView.
                attachToRecyclerView(binding?.readingList)
            }

            noAccessContent.apply {
                // The callback forwards whatever value the no-access view reports to the view
                // model.
                setNoAccessResources(null) {
                    viewModel.reportNeededActivityFunctions(it)
                }
            }

            emptyContent.setReadingListEmptyContent()

            // Sets an initial state with no resource, so visibility is derived from isEmpty and
            // fetchList rather than from a load result.
            updateVisibilityState(binding = this)
        }

        return viewBinding.root
    }

    override fun onDestroyView() {
        // Clearing the adapter and layout manager drops the RecyclerView's references to the
        // fragment-lifetime adapter before the binding is released.
        binding?.readingList?.let {
            it.adapter = null
            it.layoutManager = null
        }
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Recomputes visibility from the view model's current state each time the fragment
        // resumes.
        binding?.let {
            updateVisibilityState(it)
        }
        getArticleListActivity()?.updateNavigationForReadingList(this@ReadingListFragment)
    }

    private fun attachViewModelObservers() {
        // Both collectors run on Dispatchers.Default and only while the view lifecycle is at least
        // STARTED. View updates switch to Dispatchers.Main inside the collector's scope.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            viewModel.readingListFlow
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect {
                    // binding is read again on the main thread, since the view can be destroyed
                    // between the emission and this launch.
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
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            viewModel.userAccessData
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect {
                    // Example: null then A only stores A. A then B reloads online from offset 0. A
                    // then an equal A only refreshes visibility.
                    if (userAccessData != null && userAccessData != it) {
                        viewModel.loadContent(0, LoadStrategy.ONLINE_WITH_FALLBACK)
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
     * Chooses which view is visible. The work is launched on the fragment's lifecycleScope with
     * Dispatchers.Main, so callers on a background dispatcher can invoke it directly.
     */
    private fun updateVisibilityState(
        binding: ReadingListFragmentBinding,
        readingListItemsResource: Resource<ReadingListWithOffset>? = null,
    ) {
        lifecycleScope.launch(Dispatchers.Main) {
            // When isEmpty reports false, the no-access layout is shown, refreshing stops and the
            // method returns. The branches below run only when it reports true.
            if (!viewModel.isEmpty()) {
                // No access: show the no-access content.
                binding.noAccessContent.apply {
                    setNoAccessLoggedInVisibility {
                        viewModel.userAccessData.value.isLoggedIn
                    }
                }
                binding.progressBar.visibility = View.GONE
                binding.readingList.visibility = View.GONE
                binding.emptyLayout.visibility = View.GONE
                binding.noAccessLayout.visibility = View.VISIBLE

                binding.swipeContainer.apply {
                    isRefreshing = false
                }

                return@launch
            }
            // With no resource (creation, resume, access change), the view follows fetchList.
            // IS_EMPTY shows the empty layout, UNAUTHORIZED shows the no-access layout, and any
            // other result shows the list.
            if (readingListItemsResource == null) {
                binding.progressBar.visibility = View.GONE
                when (viewModel.fetchList()) {
                    ToggleResult.IS_EMPTY -> {
                        // Empty state.
                        binding.readingList.visibility = View.GONE
                        binding.emptyLayout.visibility = View.VISIBLE
                        binding.noAccessLayout.visibility = View.GONE
                    }
                    ToggleResult.UNAUTHORIZED -> {
                        // Unauthorized state.
                        binding.noAccessContent.apply {
                            setNoAccessLoggedInVisibility {
                                viewModel.userAccessData.value.isLoggedIn
                            }
                        }
                        binding.readingList.visibility = View.GONE
                        binding.emptyLayout.visibility = View.GONE
                        binding.noAccessLayout.visibility = View.VISIBLE
                    }
                    else -> {
                        binding.readingList.visibility = View.VISIBLE
                        binding.emptyLayout.visibility = View.GONE
                        binding.noAccessLayout.visibility = View.GONE
                    }
                }
                binding.swipeContainer.apply {
                    isRefreshing = false
                }

                return@launch
            }
            // With a resource, its status decides. ERROR hides the spinner and logs the throwable
            // but leaves the other views as they were. LOADING shows only the progress bar.
            // SUCCESS appends the page.
            when (readingListItemsResource.status) {
                Status.ERROR -> {
                    this@ReadingListFragment.binding?.progressBar?.visibility = View.GONE
                    binding.swipeContainer.apply {
                        isRefreshing = false
                    }
                    JPLog.logError(
                        this@ReadingListFragment.getSimpleClassName(),
                        "Error fetching reading list data! ${readingListItemsResource.throwable}"
                    )
                }
                Status.LOADING -> {
                    // The fragment's binding property is read here instead of the parameter, so
                    // nothing changes if the view was destroyed before this coroutine ran.
                    this@ReadingListFragment.binding?.let { currentBinding ->
                        currentBinding.progressBar.visibility = View.VISIBLE
                        currentBinding.readingList.visibility = View.GONE
                        currentBinding.emptyLayout.visibility = View.GONE
                        currentBinding.noAccessLayout.visibility = View.GONE

                        currentBinding.swipeContainer.apply {
                            isRefreshing = true
                        }
                    }
                }
                Status.SUCCESS -> {
                    readingListItemsResource.data?.let { news ->
                        // Update the adapter.
                        readingListAdapter.addPage(news)
                        this@ReadingListFragment.binding?.let { currentBinding ->
                            currentBinding.progressBar.visibility = View.GONE
                            // Setup the feed to recycler view. Or empty and login state.
                            if (readingListAdapter.hasItems()) {
                                currentBinding.readingList.visibility = View.VISIBLE
                                currentBinding.emptyLayout.visibility = View.GONE
                                currentBinding.noAccessLayout.visibility = View.GONE
                            } else {
                                // When the adapter holds no items, a nested coroutine asks
                                // fetchList and applies the same three-way choice used when no
                                // resource is passed.
                                lifecycleScope.launch(Dispatchers.Main) {
                                    when (viewModel.fetchList()) {
                                        ToggleResult.IS_EMPTY -> {
                                            // Empty state.
                                            currentBinding.readingList.visibility = View.GONE
                                            currentBinding.emptyLayout.visibility = View.VISIBLE
                                            currentBinding.noAccessLayout.visibility = View.GONE
                                        }
                                        ToggleResult.UNAUTHORIZED -> {
                                            // Unauthorized state.
                                            currentBinding.noAccessContent.apply {
                                                setNoAccessLoggedInVisibility {
                                                    viewModel.userAccessData.value.isLoggedIn
                                                }
                                            }
                                            currentBinding.readingList.visibility = View.GONE
                                            currentBinding.emptyLayout.visibility = View.GONE
                                            currentBinding.noAccessLayout.visibility = View.VISIBLE
                                        }
                                        else -> {
                                            currentBinding.readingList.visibility = View.VISIBLE
                                            currentBinding.emptyLayout.visibility = View.GONE
                                            currentBinding.noAccessLayout.visibility = View.GONE
                                        }
                                    }
                                }
                            }
                        }
                        // Because jpTracking is lateinit, a screen view is tracked only after
                        // injection has set it. Tracking happens on each SUCCESS that carries
                        // data.
                        if (this@ReadingListFragment::jpTracking.isInitialized) {
                            jpTracking.trackScreenView(
                                this@ReadingListFragment.getSimpleClassName() ?: "ReadingListFragment"
                            )
                        }
                    }
                    // Refreshing stops on every SUCCESS, including one whose data is null.
                    binding.swipeContainer.apply {
                        isRefreshing = false
                    }
                }
            }
        }
    }

    /**
     * Returns null only when the arguments or the key are missing. Arguments built by newInstance
     * always hold a non-null string.
     */
    private val title: String?
        get() = arguments?.getString("title_key")

}
