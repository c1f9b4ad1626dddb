/*
 * Serves as the fallback step of the search fetch in ResultsForSearchQueryLambda.
 */
package app.network.bff

import dk.jp.android.entities.capi.searchResults.SearchResults

class SearchResultsFallbackLambda : suspend () -> ApiResult<SearchResults>? {
    // No fallback result is offered.
    override suspend fun invoke(): ApiResult<SearchResults>? {
        return null
    }
}
