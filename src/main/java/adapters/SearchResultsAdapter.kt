/*
 * Turns the search result list into four row kinds. getItemViewType reads each item's title, and
 * onCreateViewHolder picks a layout for that kind. onBindViewHolder fills result rows and sets the
 * message text for the two message kinds; the loading row is inflated and not bound. The whole
 * list is replaced at once through updateResults.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import activityutils.openArticle
import activityutils.toVisibility
import app.databinding.LoadingMoreBinding
import app.databinding.NoMoreResultsBinding
import app.databinding.SearchResultItemBinding
import dk.jp.android.entities.capi.searchResults.SearchDocsItem
import no.energiwatch.R

/**
 * The search results list. SearchViewModel marks its placeholder rows by title:
 * "VIEW_LOADING_MORE", "VIEW_NO_MORE" and "NO_CONNECTION"; every other item is a result row that
 * opens its article on tap.
 */
class SearchResultsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by updateResults; each position indexes straight into it, so its size is
     * the row count.
     */
    private var results: List<SearchDocsItem> = emptyList()

    private class ResultHolder(val binding: SearchResultItemBinding) : RecyclerView.ViewHolder(binding.root)
    private class LoadingMoreHolder(binding: LoadingMoreBinding) : RecyclerView.ViewHolder(binding.root)
    private class MessageHolder(val binding: NoMoreResultsBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Swaps in the new list and redraws every row; no per-item change is computed.
     */
    fun updateResults(newResults: List<SearchDocsItem>) {
        results = newResults
        notifyDataSetChanged()
    }

    /**
     * Binds every row again, so relative publishing times are current after a pause.
     */
    fun reloadItems() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = results.size

    /**
     * Only the title decides the kind: for example, an item titled "VIEW_NO_MORE" becomes a
     * VIEW_NO_MORE row, and any other title gives a result row.
     */
    override fun getItemViewType(position: Int): Int = when (results[position].title) {
        "VIEW_LOADING_MORE" -> VIEW_LOADING_MORE
        "VIEW_NO_MORE" -> VIEW_NO_MORE
        "NO_CONNECTION" -> VIEW_NO_CONNECTION
        else -> VIEW_RESULT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_LOADING_MORE -> LoadingMoreHolder(LoadingMoreBinding.inflate(inflater, parent, false))
            // Both message kinds share one layout; the text that tells them apart is set in
            // onBindViewHolder.
            VIEW_NO_MORE, VIEW_NO_CONNECTION -> MessageHolder(NoMoreResultsBinding.inflate(inflater, parent, false))
            else -> ResultHolder(SearchResultItemBinding.bind(inflater.inflate(R.layout.search_result_item, parent, false)))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Read for every kind, though only result rows use it.
        val item = results[position]
        when (holder) {
            is MessageHolder -> holder.binding.tvNoMoreResults.setText(
                if (getItemViewType(position) == VIEW_NO_CONNECTION) R.string.loading_no_internet else R.string.no_more_results_text
            )
            is ResultHolder -> holder.binding.apply {
                tvSearchTitle.text = item.title
                tvTeaser.text = item.teaser
                // The teaser is hidden when it is null, empty or only whitespace.
                tvTeaser.visibility = (!item.teaser.isNullOrBlank()).toVisibility()
                tvSectionName.text = item.homeSectionName
                tvTimestamp.text = item.getRelativeDate()
                // Shown only when the item has both a non-blank homeSectionName and a
                // publishEpoch; for example, a named section with a null publishEpoch gets no
                // delimiter.
                tvSectionDelimiter.visibility = (!item.homeSectionName.isNullOrBlank() && item.publishEpoch != null).toVisibility()
                lockedArticleIndicator.visibility = item.lockedArticleVisibilityOnLists()
                // An item whose getArticleId gives null ignores taps.
                root.setOnClickListener { view ->
                    item.getArticleId()?.let { view.context.openArticle(it) }
                }
            }
        }
    }

    /**
     * View type ids; each placeholder title maps to the matching constant.
     */
    companion object {
        private const val VIEW_RESULT = 0
        private const val VIEW_LOADING_MORE = 1
        private const val VIEW_NO_MORE = 2
        private const val VIEW_NO_CONNECTION = 3
    }
}
