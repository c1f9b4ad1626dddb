/*
 * Shows search results in a RecyclerView while the host activity's toolbar search field drives
 * queries into a view model held by that activity. onCreateView builds the list, restores any
 * layout-manager state saved in onStop and starts three collectors (results, teaser message,
 * search state) that run while the view is STARTED and apply each value on the main thread.
 * onResume and onStop attach and detach the scroll listener and the query listener, so queries and
 * near-end signals reach the view model only between those calls. The scroll listener reports to
 * the view model whether the list is near its end.
 */
package dk.jp.android.features.search

import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import activityutils.AnalyticsTracker
import activityutils.getSimpleClassName
import activityutils.nullIfBlank
import app.databinding.SearchFragmentBinding
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.features.shared.BaseFragment
import dk.jp.common.JPLog
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import no.energiwatch.R
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import adapters.SearchResultsAdapter

@AndroidEntryPoint(BaseFragment::class)
class SearchFragment : Hilt_SearchFragment() {

    @Inject
    lateinit var jpTracking: AnalyticsTracker

    private var binding: SearchFragmentBinding? = null

    /**
     * Distance in items from the end at which the list counts as near its end; with 50 items and
     * last visible position 45, 45 + 5 >= 50 reports true.
     */
    private val loadMoreThreshold = 5
    private var searchAdapter = SearchResultsAdapter()
    /**
     * Holds layout-manager state across view recreation: onStop replaces it with a new Bundle, and
     * onCreateView restores from it only once it is no longer Bundle.EMPTY.
     */
    private var layoutState: Bundle = Bundle.EMPTY
    /**
     * Stays true until updateToolbar has shown the keyboard for a keyboard-requesting call; it is
     * never set back to true.
     */
    val keyboardPending = AtomicBoolean(true)

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // Upward scrolls are ignored; a zero dy still runs the check.
            if (dy < 0) return

            // Returns when the view is destroyed or the layout manager is not linear.
            val layoutManager = binding?.searchResults?.layoutManager as? LinearLayoutManager ?: return
            val totalItemCount = layoutManager.itemCount
            val lastVisibleItem = layoutManager.findLastVisibleItemPosition()

            // Tells the view model whether the list has been scrolled close to its end
            searchViewModel()?.onConnectionChanged((lastVisibleItem + loadMoreThreshold) >= totalItemCount)
        }
    }


    private fun searchViewModel(): SearchViewModel? {
        // Looked up on every call through the activity's weak reference, so callers must handle
        // null.
        val viewModel: SearchViewModel? = getArticleListActivity()?.searchViewModelRef?.get()

        return viewModel
    }

    /**
     * Read from the bound view rather than the searchAdapter field, so it is null once
     * onDestroyView has cleared binding.
     */
    private fun resultsAdapter(): SearchResultsAdapter? =
        binding?.searchResults?.adapter as? SearchResultsAdapter


    private fun updateToolbar(triggerKeyboard: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                getArticleListActivity()?.mainContentBinding?.let { ui ->

                    ui.search.visibility = View.VISIBLE
                    ui.logo.visibility = View.GONE

                    // The branch is taken only when the flag equals triggerKeyboard: a true
                    // argument shows the keyboard once while still pending and clears the flag, a
                    // false argument shows it only after the flag is already false, and otherwise
                    // the fragment's own view takes focus.
                    if (keyboardPending.compareAndSet(triggerKeyboard, false)) {
                        getArticleListActivity()?.showKeyboard(ui.search.rootView)
                        ui.search.rootView.requestFocus()
                        Unit
                    } else {
                        view?.requestFocus()
                    }
                }
            } catch (e: Exception) {
                // Any failure while touching the activity's views is logged to Crashlytics and not
                // rethrown.
                JPLog.logThrowable(Firebase.crashlytics, this@SearchFragment.getSimpleClassName(), e)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val searchBinding = SearchFragmentBinding.inflate(inflater, container, false)
        binding = searchBinding
        searchBinding.apply {


            // Skipped if injection has not set the tracker; the screen name falls back to
            // "SearchFragment" when no class name is returned.
            if (::jpTracking.isInitialized) jpTracking.trackScreenView(this@SearchFragment.getSimpleClassName() ?: "SearchFragment")

            getArticleListActivity()?.let { articleListActivity ->
                lifecycleScope.launch(Dispatchers.Main) {
                    articleListActivity.updateTitleForLocal(null)
                    articleListActivity.updateDividerColor(ContextCompat.getColor(articleListActivity, R.color.colorPrimary))
                }
                // onStop puts back the activity's mainSoftInputMode.
                articleListActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            }

            // The searchAdapter field outlives the view, so a recreated view is given the same
            // adapter and its items.
            searchResults.setAdapter(searchAdapter)
            searchResults.setLayoutManager(LinearLayoutManager(context))
            searchResults.setEmptyView(WeakReference(emptyView))
            searchResults.setLoadingView(WeakReference(progressBar))
            searchResults.addOnScrollListener(scrollListener)

            // A failed lookup gives null, which the when below treats as vertical.
            val orientation = try {
                resources.configuration.orientation
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, this@SearchFragment.getSimpleClassName(), e, "")
                null
            }
            val itemDecoration = try {
                DividerItemDecoration(
                    searchResults.context, when (orientation) {
                        // Landscape gives horizontal dividers; portrait or unknown gives vertical
                        // ones.
                        Configuration.ORIENTATION_LANDSCAPE -> DividerItemDecoration.HORIZONTAL
                        else -> DividerItemDecoration.VERTICAL
                    }
                )
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, this@SearchFragment.getSimpleClassName(), e, "")
                null
            }
            if (itemDecoration != null) {
                searchResults.addItemDecoration(itemDecoration)
            }

            if (layoutState != Bundle.EMPTY) {
                // On API 33 and later the typed getParcelable overload is used; older versions use
                // the deprecated untyped one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    layoutState.getParcelable("LAYOUT_MANAGER_STATE_KEY", Parcelable::class.java)
                        ?.let { searchResults.layoutManager?.onRestoreInstanceState(it) }
                } else {
                    @Suppress("DEPRECATION") layoutState.getParcelable<Parcelable>("LAYOUT_MANAGER_STATE_KEY")
                        ?.let { searchResults.layoutManager?.onRestoreInstanceState(it) }
                }
            }


            // Each collector runs on Dispatchers.Default, pauses when the view lifecycle drops
            // below STARTED, restarts when it returns, and applies each value in a child coroutine
            // on Main.
            searchViewModel()?.let { viewModel ->
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                    viewModel.getResults().flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect { result ->
                        launch(Dispatchers.Main) {
                            // The adapter is looked up again each time, so results arriving after
                            // the view is gone are dropped.
                            resultsAdapter()?.updateResults(result)
                        }
                    }

                }
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                    viewModel.getTeaser().flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect { msg ->
                        launch(Dispatchers.Main) {
                            searchResults.setMsg(msg)
                        }
                    }
                }
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
                    viewModel.getSearchState().flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect { state ->
                        launch(Dispatchers.Main) {
                            searchResults.setSaveInstanceState(state)
                        }
                    }
                }
            }

            // First toolbar update after view creation asks for the keyboard.
            updateToolbar(triggerKeyboard = true)

        }
        return searchBinding.root
    }

    override fun onDestroyView() {
        binding?.searchResults?.apply {
            // Detaching the adapter and layout manager stops the destroyed RecyclerView from
            // keeping them; the adapter itself stays in searchAdapter for reuse.
            adapter = null
            layoutManager = null
        }
        binding = null
        super.onDestroyView()
    }

    override fun onPause() {
        // Hides the search field while paused; updateToolbar in onResume makes it visible again.
        getArticleListActivity()?.mainContentBinding?.search?.visibility = View.GONE
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        resultsAdapter()?.reloadItems()
        binding?.searchResults?.run {
            // Removing first keeps the listener registered only once, since onCreateView has
            // already added it.
            removeOnScrollListener(scrollListener)
            addOnScrollListener(scrollListener)
        }
        enableQueryTextListener(true)
        updateToolbar(false)
    }

    override fun onStop() {

        // Queries typed while stopped are no longer forwarded.
        enableQueryTextListener(false)

        binding?.searchResults?.removeOnScrollListener(scrollListener)

        getArticleListActivity()?.let { activity ->
            activity.mainSoftInputMode?.let {
                activity.window.setSoftInputMode(it)
            }
            // Tells the view model to stop loading while the fragment is not visible.
            activity.searchViewModelRef.get()?.handleStopLoading()
        }

        // If there is no view, an empty Bundle is stored; it still differs from Bundle.EMPTY, but
        // no state is found to restore.
        layoutState = Bundle().apply {
            binding?.searchResults?.layoutManager?.onSaveInstanceState()?.let { putParcelable("LAYOUT_MANAGER_STATE_KEY", it) }
        }
        super.onStop()
    }

    private fun enableQueryTextListener(enable: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                getArticleListActivity()?.let { activity ->
                    activity.mainContentBinding?.search?.setOnQueryTextListener(if (enable) {
                        object : SearchView.OnQueryTextListener {
                            override fun onQueryTextSubmit(query: String?): Boolean {
                                // Null or blank submissions do nothing but are still reported as
                                // handled.
                                query?.nullIfBlank()?.let { query ->
                                    try {
                                        this@SearchFragment.getArticleListActivity()?.let { articleListActivity ->
                                            articleListActivity.searchViewModelRef.get()?.handleSearchQuery(query)
                                            // The keyboard is hidden only after the query has been
                                            // passed to the view model.
                                            articleListActivity.mainContentBinding?.search?.let { articleListActivity.hideKeyboard(it) }
                                        }
                                    } catch (e: Exception) {
                                        JPLog.logThrowable(Firebase.crashlytics, this@SearchFragment.getSimpleClassName(), e)
                                    }

                                }
                                return true
                            }
                            override fun onQueryTextChange(newText: String?): Boolean {
                                // Text changes are consumed without starting a search; only submit
                                // triggers one.
                                return true
                            }
                        }
                    } else {
                        // Passing null removes the listener from the search field.
                        null
                    })
                }
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, this@SearchFragment.getSimpleClassName(), e)
            }
        }
    }
}
