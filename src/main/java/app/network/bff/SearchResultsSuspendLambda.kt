package app.network.bff

import dk.jp.android.entities.capi.searchResults.SearchResults

/**
 * Passed to SearchResultsRequest as its per-result callback; does nothing.
 */
class SearchResultsSuspendLambda : suspend (SearchResults) -> Unit {
    // The fetched results need no further handling here.
    override suspend fun invoke(searchResultsData: SearchResults) {
    }
}
