/*
 * Holds one page of search results decoded by kotlinx.serialization, with paging links, counts,
 * the query, date bounds and matched documents.
 */
package dk.jp.android.entities.capi.searchResults

import kotlinx.serialization.Serializable

/**
 * Every property except searchDocs has a default, so those keys may be absent; searchDocs has no
 * default, so its key must appear, even as null.
 */
@Serializable
data class SearchResults(
    val fromDate: String? = null,
    val next: String = "",
    val offset: Int = 0,
    val previous: String? = null,
    val numFound: Int = 0,
    val toDate: String? = null,
    val query: String = "",
    val rows: Int = 0,
    val locked: String? = null,
    val searchDocs: List<SearchDocsItem>?
)
