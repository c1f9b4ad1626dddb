/*
 * Drives an article search screen: it runs the first search, pages in further results, and exposes
 * the result list, a teaser text and a view-state name as StateFlows for the UI. The result list
 * mixes real hits with placeholder rows whose titles mark loading, no-more and no-connection, and
 * each update removes the old placeholders before adding rows. The query flow holds the next-page
 * cursor from the last response, not the typed text. Together with the loading flag, it decides
 * through canLoadMore whether another page may be fetched. Network calls run on IO, and view-state
 * changes are posted to Main.
 */
package dk.jp.android.features.search

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import activityutils.nullIfBlank
import activityutils.tagFor
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.network.bff.BFFService
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.searchResults.SearchDocsItem
import dk.jp.android.entities.capi.searchResults.SearchResults
import dk.jp.android.features.shared.StatefullRecyclerView
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import no.energiwatch.R
import java.util.concurrent.atomic.AtomicBoolean

@HiltViewModel
class SearchViewModel @Inject constructor(private val bffService: BFFService) : ViewModel() {

    /**
     * Set before a request starts and cleared when it finishes, so canLoadMore refuses overlapping
     * page loads.
     */
    private val loading: AtomicBoolean = AtomicBoolean(false)
    private var pageJob: Job? = null
    private val query: MutableStateFlow<String?> = MutableStateFlow(null)
    private val results: MutableStateFlow<List<SearchDocsItem>> = MutableStateFlow(emptyList())
    private val teaser: MutableStateFlow<String?> = MutableStateFlow(JpApplication.instance.getString(R.string.search_teaser))

    private val searchState = MutableStateFlow("EMPTY")

    // Matches the placeholder rows for "loading more" and "no connection".
    private object LoadingOrOfflineFilter : (SearchDocsItem) -> Boolean {
        override fun invoke(result: SearchDocsItem): Boolean {
            return result.title == "VIEW_LOADING_MORE" || result.title == "NO_CONNECTION"
        }
    }

    fun onConnectionChanged(isConnected: Boolean) {
        val connected = NetworkConnectivityMonitor.isConnected()

        // The reported flag and the monitor must both show a connection before the stored cursor
        // is used for the next page.
        if (isConnected && canLoadMore() && connected) {
            query.value?.let {
                getMoreResults(it)
            }
        } else if (isConnected && canLoadMore() && !connected) {
            showLoadingMore()
            handleStopLoading()
            handleNoMoreResults(connected)
            loading.set(false)
        }
    }

    fun removeLoadingItems(resultList: MutableList<SearchDocsItem>) : Boolean {
        // True when at least one placeholder row was removed.
        return resultList.removeAll(LoadingOrOfflineFilter)
    }

    fun handleStopLoading() {
        val list = this.results.value.toMutableList()

        val removed = removeLoadingItems(list)

        // Skips the write when nothing changed, so collectors are not woken for an identical list.
        if (removed) {
            this.results.value = list
        }
    }

    private fun changeSearchState(state: StatefullRecyclerView.ViewState, newTeaser: String?) {

        // The teaser is updated before the state within the same coroutine.
        viewModelScope.launch(Dispatchers.Main) {
            teaser.emit(newTeaser)
            searchState.emit(state.name)
        }
    }

    private fun setSearchResults(newResults: List<SearchDocsItem>, fromLoadingMore: Boolean = false) {

        val currentList = this.results.value.toMutableList()

        // A fresh search replaces the list, while a page load appends after the rows already kept.
        if (!fromLoadingMore) currentList.clear()

        removeLoadingItems(currentList)
        currentList.addAll(newResults)

        // Set at once, so the next step of a page load reads the list it leaves.
        this.results.value = currentList
        changeSearchState(StatefullRecyclerView.ViewState.NORMAL, null)
    }

    private fun showLoadingMore() {
        setSearchResults(
            mutableListOf(
                SearchDocsItem(
                    title = "VIEW_LOADING_MORE"
                )
            ), true
        )
    }

    private fun handleNoMoreResults(connected: Boolean) {

        val list = this.results.value.toMutableList()

        // Connected with no cursor gives VIEW_NO_MORE, and offline gives NO_CONNECTION whatever
        // the cursor. Connected with a cursor gives null, and nothing is added. For example, query
        // = null and connected = true adds one VIEW_NO_MORE row.
        val viewType =
        if (query.value == null && connected) {
            SearchDocsItem(
                title = "VIEW_NO_MORE"
            )
        } else {
            if (!connected)
                SearchDocsItem(
                    title = "NO_CONNECTION"
                )
            else null
        }

        // The == true turns a null viewType into false, so the flow is only written when a row was
        // appended.
        val hasHandledViewTypeAsData = viewType?.let {
            list.add(it)
        } == true

        if (hasHandledViewTypeAsData) {
            this.results.value = list
        }
    }

    fun getMoreResults(query: String) {
        // Set before launching, so a second call checked through canLoadMore is refused at once.
        loading.set(true)
        pageJob = viewModelScope.launch(Dispatchers.IO) {
            showLoadingMore()
            bffService.searchArticles(query, true).toResult(
                success = { result ->

                    result.searchDocs?.let {
                        handleStopLoading()
                        setSearchResults(it, true)
                    }

                    this@SearchViewModel.query.emit(result.next.nullIfBlank())

                    handleNoMoreResults(true)

                    loading.set(false)
                }, error = {

                    JPLog.logError(this@SearchViewModel.tagFor(), "Error getting more results", it)

                    loading.set(false)

                    handleStopLoading()

                    handleNoMoreResults(NetworkConnectivityMonitor.isConnected())
                }
            )
        }
    }

    fun canLoadMore(): Boolean {
        if (loading.get()) return false

        if (query.value == null) return false

        return true
    }

    fun getResults(): StateFlow<List<SearchDocsItem>> {
        return results
    }

    fun getTeaser() : StateFlow<String?> {
        return teaser
    }

    fun getSearchState() : StateFlow<String> {
        return searchState
    }

    fun handleSearchQuery(query: String) {

        // Cancels a running page load so its rows are not appended to the new result list.
        pageJob?.cancel()
        changeSearchState(StatefullRecyclerView.ViewState.LOADING, null)

        viewModelScope.launch(Dispatchers.IO) {
            loading.set(true)

            bffService.searchArticles(query).toResult( success = { result ->

                if (result.numFound == 0) changeSearchState(
                    StatefullRecyclerView.ViewState.EMPTY,
                    JpApplication.instance.getString(R.string.search_no_results_for, query)
                )
                else
                    result.searchDocs?.let {
                        setSearchResults(it, false)
                    }

                this@SearchViewModel.query.emit(result.next.nullIfBlank())

                if (result.numFound != 0)
                    handleNoMoreResults(true)

                loading.set(false)

            }, error = {

                JPLog.logError(this@SearchViewModel.tagFor(), "Error handling search result", it)

                changeSearchState(
                    StatefullRecyclerView.ViewState.ERROR,
                    JpApplication.instance.getString(R.string.search_general_error)
                )
            })
        }
    }
}
