/*
 * Feeds a RecyclerView from a mixed list of content items, choosing each row's layout and holder
 * from a per-position ArticleType map and binding content by holder class. It also serves a
 * sticky-header library through HeaderProvider, finding the nearest header item at or above a
 * position and colouring it from that header's zone metadata. Items that are ViewFactory instances
 * get a StorageView built in updateContent and kept in ViewStorage by index. Holders that are
 * ViewStorageListeners receive that view on attach and pass a view to toggleView on detach. Rows
 * come only from updateContent, which replaces both the content list and the template map.
 */
package app.articlelist

import activityutils.SectionColors
import activityutils.positionOrNull
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.articlelist.ArticleType.*
import app.articlelist.holders.ArticleListViewHolder
import app.articlelist.holders.ArticleViewHolder
import app.articlelist.holders.BlockHeaderRowViewHolder
import app.articlelist.holders.BlockHeaderSectionViewHolder
import app.articlelist.holders.BlockHeaderSpaceViewHolder
import app.articlelist.holders.BlockHeaderViewHolder
import pg.FRAPIArticleHolder
import app.articlelist.holders.JobAdViewHolder
import app.databinding.SectionHeaderBinding
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.android.entities.jobAds.JobAd
import articlelist.FrontpageListContent
import articlelist.HeaderArticleListContent
import app.viewstorage.ViewFactory
import app.viewstorage.StorageView
import app.viewstorage.ViewStorage
import app.viewstorage.ViewStorageListener
import app.viewstorage.ViewStorageOwnerHolder
import dk.jp.common.JPLog
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates
import kotlinx.coroutines.flow.MutableStateFlow
import no.energiwatch.R
import stickyheader.HeaderProvider

/**
 * Adapter for the articles List (RecyclerView)
 */
class ArticleListAdapter : ArticleListAdapterBase(), HeaderProvider {

    /**
     * Each reassignment calls dispatchDiff with the old and new lists, using plain equality as the
     * item comparison; changing the contents of a list already assigned does not trigger it.
     */
    private var articleListContent: List<Any> by Delegates.observable(
        emptyList(),
        onChange = { _, oldValue: List<Any>, newValue: List<Any> ->
            dispatchDiff(
                old = oldValue,
                new = newValue,
                compare = { o, n -> o == n }
            )
        }
    )

    /**
     * Maps adapter positions to row types; getItemViewType treats a position missing from the map
     * as STANDARD_ARTICLE, while onBindViewHolder passes the raw, possibly null, entry to article
     * holders.
     */
    private var positionTemplates: Map<Int, ArticleType> = mapOf()
    /**
     * Stored views keyed by content index, filled in updateContent and on demand in
     * getOrCreateStorageView.
     */
    private val viewStorage = ViewStorage()
    /**
     * Nothing here sets it back to true, and compareAndSet lets exactly one caller see true even
     * across threads.
     */
    private val initialLoadPending = AtomicBoolean(true)

    /**
     * loadingFlow exposes this same mutable flow, so bindHeader and outside code both write the
     * value that isScrollingDown reads.
     */
    private val loadingState = MutableStateFlow(false)
    override val loadingFlow get() = loadingState

    override fun onViewAttachedToWindow(holder: ArticleListViewHolder) {
        // Attach the stored view to holders that display one
        val currentPos = holder.positionOrNull
        // If no view is stored at this position yet, one is built and stored first. This runs
        // before super and before the holder's own attach callback, so the holder already has its
        // view when that callback runs.
        if (currentPos != null && holder is ViewStorageListener) {
            getOrCreateStorageView(holder.itemView.context, currentPos)?.let { storageView ->
                holder.setRecyclerViewViewStorageView(storageView)
            }
        }

        super.onViewAttachedToWindow(holder)

        if (holder is View.OnAttachStateChangeListener) {
            holder.onViewAttachedToWindow(holder.itemView)
        }
    }

    /**
     * Hands the holder's stored view back to the view storage when it leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: ArticleListViewHolder) {
        super.onViewDetachedFromWindow(holder)
        val currentPos = holder.positionOrNull
        // A holder without a position gets neither the storage hand-off nor the detach callback.
        if (currentPos != null) {
            // A holder implementing both interfaces takes only this branch on detach, though
            // attach forwards to both; bindView hands a view to the callback, which passes it to
            // toggleView under the same position.
            if (holder is ViewStorageListener) {
                holder.bindView(currentPos) { view ->
                    viewStorage.toggleView(currentPos, view)
                }
            } else if (holder is View.OnAttachStateChangeListener) {
                holder.onViewDetachedFromWindow(holder.itemView)
            }
        }
    }

    /**
     * Determines if the view at a given position should be a sticky header.
     */
    override fun isHeaderPosition(itemPosition: Int) = articleListContent[itemPosition] is HeaderArticleListContent

    /**
     * Binds the views in the sticky header with the content at headerPosition.
     *
     * Returns a status code for the sticky header.
     */
    override fun bindHeader(headerReference: WeakReference<View>, headerPosition: Int): Int {
        // -1 is what getHeaderPositionFor returns when no header lies at or above the item; the
        // header then collapses to zero height and the flow is set to false.
        if (headerPosition == -1) {
            // Clear the header if out of content
            headerReference.get()?.layoutParams?.height = 0
            loadingFlow.value = false
            return if (loadingFlow.value) 2 else 0
        }

        // The header view is held weakly and may already be collected; the flow update below runs
        // either way.
        headerReference.get()?.let { header ->
            val binding = SectionHeaderBinding.bind(header)
            // If the item at this position is not a HeaderArticleListContent, the cast yields null and the text
            // is set to null.
            val headerContent = articleListContent[headerPosition] as? HeaderArticleListContent
            binding.headerText.text = headerContent?.headerText
        }
        // Set after any bind with a real position, whether or not the view was still alive.
        loadingFlow.value = true
        return if (loadingFlow.value) 0 else 1
    }

    /**
     * Returns the position of the nearest header at or before itemPosition, or -1.
     */
    override fun getHeaderPositionFor(itemPosition: Int): Int =
        (itemPosition downTo 0).map { isHeaderPosition(it) to it }.firstOrNull { it.first }?.second ?: -1

    /**
     * Searches forward from headerPosition, with -1 clamped to 0, for the first header item; e.g.
     * with headers at 0 and 5, position 3 picks the one at 5. No header or an unlisted type gives
     * article_list_block_header, and a start beyond the list size makes subList throw.
     */
    override fun getHeaderLayoutId(headerPosition: Int): Int {
        // Find the HeaderArticleListContent which has the layout id
        val headerStartPosition = headerPosition.coerceAtLeast(0)
        val headerContent =
            articleListContent.subList(headerStartPosition, articleListContent.size).firstOrNull { it is HeaderArticleListContent } as? HeaderArticleListContent
        return when (headerContent?.articleListContentLayoutType) {
            ArticleType.BLOCK_HEADER_FRAPI_ZONE -> R.layout.article_list_block_header_frapi_zone
            ArticleType.LATEST_NEWS_BLOCK_HEADER -> R.layout.article_list_block_header_latest_news
            else -> R.layout.article_list_block_header
        }
    }

    /**
     * A -1 position is clamped to 0, so an item with no header above it reads the first item. That
     * yields null unless the first item is a HeaderArticleListContent.
     */
    private fun getHeaderForPosition(itemPosition: Int) =
        articleListContent[getHeaderPositionFor(itemPosition).coerceIn(0, if (articleListContent.isNotEmpty()) articleListContent.size - 1 else 0)] as? HeaderArticleListContent

    /**
     * Falls back to colorPrimary when there is no header, no zone metadata or no colour;
     * getHeaderTextColor does the same with whiteNoAlpha. getHeaderForPosition reads index 0 even
     * for an empty list, so both need at least one item.
     */
    override fun getHeaderBackgroundColor(itemPosition: Int) = getHeaderForPosition(itemPosition)?.zoneMetadata?.headerColor?.let {
        SectionColors.resolveColor(it, true)
    } ?: ResourcesCompat.getColor(JpApplication.appContext.resources, R.color.colorPrimary, JpApplication.appContext.theme)

    override fun getHeaderTextColor(itemPosition: Int) = getHeaderForPosition(itemPosition)?.zoneMetadata?.headerFontColor?.let {
        SectionColors.resolveColor(it, true)
    } ?: ResourcesCompat.getColor(JpApplication.appContext.resources, R.color.whiteNoAlpha, JpApplication.appContext.theme)

    /**
     * Returns true only on the first call.
     */
    override fun isStickyEnabled(): Boolean {
        return initialLoadPending.compareAndSet(true, false)
    }

    /**
     * Reports the flow value, which bindHeader sets to true after binding a real header and to
     * false for -1.
     */
    override fun isScrollingDown() = loadingFlow.value

    override fun getItemCount() = articleListContent.size
    /**
     * The enum ordinal is the view type, turned back into an ArticleType by onCreateViewHolder;
     * e.g. a position absent from the map yields STANDARD_ARTICLE's ordinal.
     */
    override fun getItemViewType(position: Int) =
        (positionTemplates[position] ?: ArticleType.STANDARD_ARTICLE).ordinal

    override fun release() {
        viewStorage.destroyViews()
    }

    /**
     * Calls destroyViews just as release does.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Clear various things from the recycler
        viewStorage.destroyViews()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun pauseViewStorage() {
        viewStorage.deactivateViews()
    }

    /**
     * Asks for a full rebind, then calls hideViews; neither the content nor the templates change.
     */
    override fun refreshContent() {
        notifyDataSetChanged()
        viewStorage.hideViews()
    }

    override fun isEmpty2(): Boolean {
        return articleListContent.isEmpty()
    }


    override fun updateContent(
        context: Context?,
        updatedArticleListContent: List<Any>,
        updatedPositionTemplates: Map<Int, ArticleType>
    ) {
        // This assignment runs the observer's dispatchDiff at once, while positionTemplates still
        // holds the previous map; the notifyDataSetChanged at the end rebinds with both updated.
        articleListContent = updatedArticleListContent
        positionTemplates = updatedPositionTemplates

        // Without a caller context, views are built from the application context and a debug line
        // is logged.
        val selectedContext = context ?: run {
            JPLog.logDebug("ArticleListAdapterImpl", "updateContent is using the applicationContext!")
            JpApplication.appContext
        }

        // Cleared before rebuilding so stored indices match the new list; e.g. a ViewFactory at
        // index 7 gets its view stored under 7.
        viewStorage.clearViews()
        // Create and add views for viewStorage
        updatedArticleListContent.forEachIndexed { index, content ->
            if (content is ViewFactory) {
                createViewStorageView(
                    selectedContext = selectedContext,
                    index = index,
                    content = content
                )
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Returns null and stores nothing when createView gives null; otherwise the view gets its
     * factory as content before being stored.
     */
    private fun createViewStorageView(selectedContext: Context, index: Int, content: ViewFactory): StorageView? =
        content.createView(selectedContext)?.also { view ->
            view.setContent(content)
            viewStorage.addView(index, view)
        }

    private fun getOrCreateStorageView(context: Context, adapterPosition: Int): StorageView? {
        // Non-factory items yield null; for a factory item the stored view is reused, or built and
        // stored now if absent.
        val viewFactory = articleListContent[adapterPosition] as? ViewFactory ?: return null
        return viewStorage.getView(adapterPosition) ?: createViewStorageView(context, adapterPosition, viewFactory)
    }

    /**
     * Binds the content at position to the ViewHolder based on the ViewHolder type.
     */
    override fun onBindViewHolder(holder: ArticleListViewHolder, position: Int) {
        val crashlytics = Firebase.crashlytics
        // A content item of the wrong type raises ClassCastException, which is logged and recorded
        // with Crashlytics, leaving the row unbound. Other exceptions, such as an out-of-range
        // position, are not caught.
        try {
            when (holder) {
                is ArticleViewHolder -> holder.bind(articleListContent[position] as Article, positionTemplates[position])
                is FRAPIArticleHolder -> holder.bind(articleListContent[position] as FRAPIArticle, positionTemplates[position])
                is BlockHeaderSpaceViewHolder -> holder.bind(articleListContent[position] as FrontpageListContent)
                is BlockHeaderViewHolder -> holder.bind(articleListContent[position] as HeaderArticleListContent)
                is BlockHeaderSectionViewHolder -> holder.bind(articleListContent[position] as HeaderArticleListContent)
                is BlockHeaderRowViewHolder -> holder.bind(articleListContent[position] as HeaderArticleListContent)
                is JobAdViewHolder -> holder.bind(articleListContent[position] as JobAd)
                is ViewStorageOwnerHolder -> holder.setContent(articleListContent[position] as ViewFactory)
                else -> {
                    // An unmatched holder class is only logged, locally and as a Crashlytics log
                    // line, not recorded as an exception.
                    val errorMessage = "Unknown ArticleListContentHolder encountered: " + holder::class
                    JPLog.logError(ArticleListLogTag.getTag(), errorMessage)
                    crashlytics.log(errorMessage)
                }
            }
        } catch (throwable: ClassCastException) {
            val errorMessage =
                "Wrong content for ArticleListContentHolder(${holder::class.java.simpleName}): ${throwable.message}"
            JPLog.logError(ArticleListLogTag.getTag(), errorMessage)
            crashlytics.recordException(Exception(errorMessage, throwable))
        }
    }

    /**
     * Create a new ViewHolder to display a article/item in the list
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleListViewHolder {
        // viewType comes from getItemViewType; a value outside the enum's range would throw here.
        val articleType: ArticleType = ArticleType.values()[viewType]

        // Both whens are expressions covering every ArticleType, so a new enum constant fails to
        // compile until it has a layout and a holder here.
        val articleLayoutId = when (articleType) {
            BLOCK_HEADER -> R.layout.article_list_block_header
            BLOCK_HEADER_FRAPI_ZONE -> R.layout.article_list_block_header_frapi_zone
            LATEST_NEWS_BLOCK_HEADER -> R.layout.article_list_block_header_latest_news
            BLOCK_HEADER_SECTION -> R.layout.article_list_block_header_section
            BLOCK_HEADER_EXTRA_SPACE -> R.layout.article_list_block_header_extra_space
            TOP_ARTICLE -> R.layout.article_list_row_top
            STANDARD_ARTICLE -> R.layout.article_list_row_standard
            LATEST_NEWS_ARTICLE -> R.layout.article_list_row_new_frapi_latest_news
            TOP_FRAPI_ARTICLE -> R.layout.article_list_row_new_frapi_top
            STANDARD_FRAPI_ARTICLE -> R.layout.article_list_row_new_frapi_standard
            LATEST_NEWS_FRAPI_ARTICLE -> R.layout.article_list_row_new_frapi_latest_news
            MOST_READ_FRAPI_ARTICLE -> R.layout.article_list_row_new_frapi_most_read
            JOB_AD -> R.layout.article_list_job_ad
            BANNER_AD -> R.layout.jp_banner_ad_content_frame
        }

        // Inflated without attaching to parent, since RecyclerView adds the item view itself.
        val itemView = LayoutInflater.from(parent.context)
            .inflate(articleLayoutId, parent, false)

        return when (articleType) {
            BLOCK_HEADER -> BlockHeaderViewHolder(itemView = itemView)
            // This zone header uses the section holder, while BLOCK_HEADER_SECTION uses
            // BlockHeaderViewHolder. Both are bound from a HeaderArticleListContent.
            BLOCK_HEADER_FRAPI_ZONE -> BlockHeaderSectionViewHolder(itemView = itemView)
            LATEST_NEWS_BLOCK_HEADER -> BlockHeaderRowViewHolder(itemView = itemView)
            BLOCK_HEADER_SECTION -> BlockHeaderViewHolder(itemView = itemView)
            BLOCK_HEADER_EXTRA_SPACE -> BlockHeaderSpaceViewHolder(itemView = itemView)
            TOP_ARTICLE -> ArticleViewHolder(itemView = itemView)
            STANDARD_ARTICLE -> ArticleViewHolder(itemView = itemView)
            LATEST_NEWS_ARTICLE -> ArticleViewHolder(itemView = itemView)
            TOP_FRAPI_ARTICLE -> FRAPIArticleHolder(view = itemView)
            STANDARD_FRAPI_ARTICLE -> FRAPIArticleHolder(view = itemView)
            LATEST_NEWS_FRAPI_ARTICLE -> FRAPIArticleHolder(view = itemView)
            MOST_READ_FRAPI_ARTICLE -> FRAPIArticleHolder(view = itemView)
            JOB_AD -> JobAdViewHolder(itemView = itemView)
            // onBindViewHolder fills this holder with the ViewFactory item at its position.
            BANNER_AD -> ViewStorageOwnerHolder(view = itemView)
        }
    }
}
