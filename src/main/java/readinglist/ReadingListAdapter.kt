/*
 * Shows a paged reading list of saved articles in a RecyclerView, followed by one footer row once
 * any item exists. Pages are kept in a map keyed by their offset. `addPage` writes pages into it,
 * and `flattenItems` turns the map into one position-ordered list for binding. The footer row's
 * type depends on whether the highest-offset page has a next offset and on current connectivity. A
 * loading footer that attaches starts a repository sync for that next offset. `removeViewHolder`
 * resolves a row to its item and hands it to the `removeArticle` extension, which toggles it
 * through the repository and then either edits the owning page or shows a bottom sheet.
 */
package readinglist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.articlelist.ArticleType
import articlelist.ArticleListViewHolderLoading
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.databinding.ArticleReadingListClearAllBinding
import databinding.ListItemLoadingBinding
import databinding.ListItemNoInternetBinding
import databinding.ReadingListItemBinding
import dk.jp.android.entities.bff.readingList.ReadingListItem
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.entities.bff.readingList.getArticleIds
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.utils.JPBottomSheetDialogFragment
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import pg.FRAPIArticleHolder
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R
import app.sync.LoadStrategy
import activityutils.activityOrNull
import activityutils.setClearReadingListContent
import activityutils.setMissingInternetConnectionResources
import activityutils.setNoAccessLoggedInVisibility
import activityutils.setTechnicalErrorResources
import androidx.lifecycle.lifecycleScope

class ReadingListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // offset, page
    private val pages: MutableMap<Int, ReadingListWithOffset> = mutableMapOf()

    /**
     * Sorting by key lays pages out in offset order. For example, pages stored under 20 and then 0
     * still yield page 0's items at positions 0 and up. The list is rebuilt on every call.
     */
    private fun flattenItems() : List<ReadingListItem>
            = pages.toSortedMap().flatMap { it.value.readingListItems }

    /**
     * Counts article rows only and excludes the footer.
     */
    private fun countItems() = pages.map { it.value.readingListItems.size }.sum()

    /**
     * Takes `offsetNext` from the page with the highest offset. A null result, including the case
     * of an empty map, means no further page is known.
     */
    private fun getNextOffset() = pages.maxByOrNull { it.key }?.value?.offsetNext

    /**
     * A page that arrives again under an existing offset replaces the old one. Duplicates are
     * removed only within the incoming page, not across pages.
     */
    fun addPage(readingListWithOffset: ReadingListWithOffset) {
        val offsetCurrent = readingListWithOffset.offsetCurrent

        if (offsetCurrent == 0) { // reset reading list if responding with offset = 0

            // but only if the content differs
            val idsFromCaller = readingListWithOffset.getArticleIds()
            val idsAlreadyHere = pages[0]?.getArticleIds()

            // If no page 0 is stored yet, `idsAlreadyHere` is null and the check passes. So a
            // first page-0 response drops any pages stored under other offsets. An unchanged page
            // 0 leaves the later pages in place.
            if (idsFromCaller != idsAlreadyHere) {
                pages.clear()
            }
        }

        val offsetNext = readingListWithOffset.offsetNext

        // `distinctBy` keeps the first item for each id. Items whose id is null all share the null
        // key, so only one of them survives.
        val readingListItems = readingListWithOffset.readingListItems
                .distinctBy { it.frapiArticle.id } // make sure every article is only shown once

        // sort articles, newest saved first
        val sortedReadingListItems: List<ReadingListItem> = readingListItems.sortedWith(SavedTimeComparator())

        val nextPage = ReadingListWithOffset(offsetCurrent, offsetNext, sortedReadingListItems)
        pages[offsetCurrent] = nextPage

        // A full refresh is used because both the row count and the footer type may change.
        notifyDataSetChanged()
    }

    fun hasItems() = countItems() > 0

    override fun getItemCount(): Int {
        val count = countItems()
        // An empty list yields zero rows and no footer. For example, 5 items give 6 rows, and the
        // footer sits at position 5.
        return count + (if (count > 0) 1 else 0)
    }

    /**
     * This mapping must stay the inverse of `toViewTypeCode`. Any unknown code falls through to
     * `VIEW_NO_MORE`.
     */
    private fun toViewType(viewType: Int) : ReadingListViewType {
        return when (viewType) {
            0 -> ReadingListViewType.VIEW_ITEM
            1 -> ReadingListViewType.VIEW_LOADING
            2 -> ReadingListViewType.VIEW_NO_INTERNET_CONNECTION
            else -> ReadingListViewType.VIEW_NO_MORE
        }
    }

    private fun toViewTypeCode(readingListViewType: ReadingListViewType) : Int {
        return when (readingListViewType) {
            ReadingListViewType.VIEW_ITEM -> 0
            ReadingListViewType.VIEW_LOADING -> 1
            ReadingListViewType.VIEW_NO_INTERNET_CONNECTION -> 2
            ReadingListViewType.VIEW_NO_MORE -> 3
        }
    }

    /**
     * Any position at or past the item count is the footer. With 5 items, position 5, a non-null
     * next offset and a connection, the footer is `VIEW_LOADING`. Connectivity is read only when
     * this method runs, so a connection change alone does not re-type an existing footer.
     */
    override fun getItemViewType(position: Int): Int {
        val count = countItems()
        val hasNetworkConnection = NetworkConnectivityMonitor.isConnected()
        val hasNextPage = getNextOffset() != null
        if (position < count) {
            return toViewTypeCode(ReadingListViewType.VIEW_ITEM)
        } else if (hasNextPage && hasNetworkConnection) {
            return toViewTypeCode(ReadingListViewType.VIEW_LOADING)
        } else if (hasNextPage && !hasNetworkConnection) {
            return toViewTypeCode(ReadingListViewType.VIEW_NO_INTERNET_CONNECTION)
        } else {
            return toViewTypeCode(ReadingListViewType.VIEW_NO_MORE)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FRAPIArticleHolder) {
            // Positions past the last item, such as the footer's, give null and are left unbound.
            // Holders of any other type are never bound here.
            val person = flattenItems().getOrNull(position) // it's a list from offset 0 to countItems - 1
            if (person != null) {
                holder.bind(person.frapiArticle, ArticleType.STANDARD_FRAPI_ARTICLE)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return when (toViewType(viewType)) {
            ReadingListViewType.VIEW_ITEM -> {
                val binding = ReadingListItemBinding.inflate(layoutInflater, parent, false)
                FRAPIArticleHolder(binding.root, false)
            }
            ReadingListViewType.VIEW_LOADING -> {
                val binding = ListItemLoadingBinding.inflate(layoutInflater, parent, false)
                ArticleListViewHolderLoading(binding.root)
            }
            ReadingListViewType.VIEW_NO_INTERNET_CONNECTION -> {
                val binding = ListItemNoInternetBinding.inflate(layoutInflater, parent, false)
                binding.loadingText.setText(R.string.loading_no_internet)
                ArticleListViewHolderLoading(binding.root)
            }
            ReadingListViewType.VIEW_NO_MORE -> {
                val binding = ArticleReadingListClearAllBinding.inflate(layoutInflater, parent, false)
                // The button does nothing if the parent's context yields no `FragmentActivity`.
                binding.clearReadingListButton.setOnClickListener {
                    val activity: FragmentActivity? = parent.context.activityOrNull
                    activity?.supportFragmentManager?.let { supportFragmentManager ->
                        val fragment = JPBottomSheetDialogFragment()
                        fragment.setDefaultContentInitializer { sheetBinding ->
                            sheetBinding.setClearReadingListContent(supportFragmentManager) { fragment.dismiss() }
                        }
                        // `showNow` commits the sheet synchronously rather than scheduling the
                        // transaction.
                        fragment.showNow(supportFragmentManager, null)
                    }
                }
                ReadingListViewHolderNoMore(binding.root)
            }
        }
    }

    /**
     * Each attach of a loading footer launches a new `ONLINE` sync for the current next offset.
     * The sync runs on IO within the activity's lifecycle scope, so re-attaching the footer
     * requests the same offset again.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is ArticleListViewHolderLoading) {
            val offset = getNextOffset()
            if (offset != null) {
                val context = holder.itemView.context
                val application = context.applicationContext
                val repository = ReadingListRepositoryHolder(application).repository
                context.activityOrNull?.lifecycleScope?.launch(Dispatchers.IO) {
                    repository.syncReadingList(offset, LoadStrategy.ONLINE)
                }
            }
        }
        (holder as? View.OnAttachStateChangeListener)?.onViewAttachedToWindow(holder.itemView)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        (holder as? View.OnAttachStateChangeListener)?.onViewDetachedFromWindow(holder.itemView)
    }

    /**
     * Orders items newest first because the arguments are swapped. For x saved at 200 and y at
     * 100, `compareValues(100, 200)` is negative, so x comes first.
     */
    private class SavedTimeComparator : Comparator<ReadingListItem> {
        override fun compare(x: ReadingListItem, y: ReadingListItem) = compareValues(y.savedTimeInMillisecondsSinceEpoch, x.savedTimeInMillisecondsSinceEpoch)
    }

    // Removes the article through the repository; on failure a bottom sheet is shown and false is returned
    private suspend fun ReadingListRepository.removeArticle(viewHolder: RecyclerView.ViewHolder, readingListItem: ReadingListItem): Boolean = coroutineScope {
        // The child launched on Main does all the work. Each of its exit paths resumes the
        // continuation once, and `coroutineScope` waits for that child to finish.
        suspendCancellableCoroutine<Boolean> { continuation ->
            launch(Dispatchers.Main) {
                // The position is captured before the toggle call, so `notifyItemRemoved` uses the
                // row's position at the start of the removal.
                val index = viewHolder.adapterPosition
                val id = readingListItem.frapiArticle.id?.toString() ?: run {
                    continuation.resume(false)
                    return@launch
                }
                val context = viewHolder.itemView.context
                // Without an `ArticleListActivity` no sheet can be shown, so the removal reports
                // false without touching the repository.
                val articleListActivity: ArticleListActivity = context.activityOrNull ?: run {
                    continuation.resume(false)
                    return@launch
                }
                val fragmentManager = articleListActivity.supportFragmentManager
                // Only the toggle result in the pair's first element decides the outcome.
                val result = when (toggleArticleOnReadingList(id).first) {
                    ToggleResult.REMOVED -> {
                        // The owning page is found by item equality. If no page holds the item,
                        // the result is false and the page map stays unchanged.
                        val (offsetCurrent, readingListWithOffset) = pages
                                .filter { it.value.readingListItems.contains(readingListItem) }
                                .entries.firstOrNull() ?: run {
                                    continuation.resume(false)
                                    return@launch
                                }
                        val nextPage = ReadingListWithOffset(offsetCurrent, readingListWithOffset.offsetNext,
                                readingListWithOffset.readingListItems - readingListItem)
                        pages[offsetCurrent] = nextPage
                        notifyItemRemoved(index)
                        // Removing the last row also drops the footer, so the whole list is refreshed.
                        if (countItems() == 0) notifyDataSetChanged()
                        true
                    }
                    ToggleResult.MISSING_INTERNET_CONNECTION -> {
                        val fragment = JPBottomSheetDialogFragment()
                        fragment.setDefaultContentInitializer { sheetBinding ->
                            sheetBinding.setMissingInternetConnectionResources(ReadingListAction.REMOVE, { fragment.dismiss() }) {
                                // The retry runs `removeArticle` again from the sheet's callback.
                                // This call has already resumed with false, so the retry's outcome
                                // is not returned to the original caller.
                                removeArticle(viewHolder, readingListItem)
                            }
                        }
                        fragment.showNow(fragmentManager, null)
                        false
                    }
                    ToggleResult.UNAUTHORIZED -> {
                        val fragment = JPBottomSheetDialogFragment()
                        fragment.setDefaultContentInitializer { sheetBinding ->
                            sheetBinding.setNoAccessLoggedInVisibility {
                                // This is true only when the view model is still referenced and
                                // reports gift access.
                                articleListActivity.viewModelReference.get()?.hasGiftAccess() == true
                            }
                        }
                        fragment.showNow(fragmentManager, null)
                        false
                    }
                    else -> {
                        val fragment = JPBottomSheetDialogFragment()
                        fragment.setDefaultContentInitializer { sheetBinding ->
                            sheetBinding.setTechnicalErrorResources(ReadingListAction.REMOVE, { fragment.dismiss() }) {
                                removeArticle(viewHolder, readingListItem)
                            }
                        }
                        fragment.showNow(fragmentManager, null)
                        false
                    }
                }
                continuation.resume(result)
            }
            // Cancellation is logged only when it carries a cause.
            continuation.invokeOnCancellation { throwable ->
                if (throwable != null) {
                    JPLog.logThrowable(Firebase.crashlytics, "ReadingListAdapter", throwable)
                }
            }
        }
    }

    /**
     * After the removal attempt finishes, this rebinds the row whenever the item was not removed.
     */
    suspend fun removeViewHolder(viewHolder: RecyclerView.ViewHolder): Unit = coroutineScope {
        suspendCancellableCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {

                val context = viewHolder.itemView.context
                val application = context.applicationContext
                val repository = ReadingListRepositoryHolder(application).repository
                val index = viewHolder.adapterPosition

                // An out-of-range index, including `NO_POSITION` or the footer row, gives null
                // here and is treated like a failed removal.
                val removed = flattenItems().getOrNull(index)?.let {
                    repository.removeArticle(viewHolder, it)
                }
                when (removed) {
                    true -> {
                        // This repeats the full refresh already issued inside `removeArticle` when
                        // the last item was removed.
                        if (countItems() == 0) {
                            notifyDataSetChanged()
                        }
                    }
                    else -> notifyItemChanged(index)
                }
                continuation.resume(Unit)
            }
            continuation.invokeOnCancellation { throwable ->
                if (throwable != null) {
                    JPLog.logThrowable(Firebase.crashlytics, "ReadingListAdapter", throwable)
                }
            }
        }
    }
}
