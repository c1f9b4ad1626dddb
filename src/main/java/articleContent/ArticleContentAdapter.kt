/*
 * Displays an article as a RecyclerView list of ArticleContentItem, where each item's type selects
 * both a layout and a holder class. Items that are ViewFactory get a view built ahead of time and
 * kept in a ViewStorage under the item's position; that view is handed to ViewStorageListener
 * holders when they attach and passed back when they detach. Attached holders are tracked through
 * weak references, so podcast updates and reading-list state can be pushed to whichever holders
 * are currently on screen. Setting articleId starts a background reading-list lookup, and its
 * result goes through applyReadingListResult into the flag delegate, which then refreshes the
 * reading-list control.
 */
package articleContent

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.article.holders.ArticleContentHolder
import app.article.holders.ArticleContentShareGiftHolder
import app.article.holders.ArticleInfoViewHolder
import app.article.holders.ArticleSpreakerShowContentHolder
import app.article.holders.ArticleUnsupportedContentHolder
import app.article.holders.BylineViewHolder
import app.article.holders.ContentListViewHolder
import app.article.holders.FactboxViewHolder
import app.article.holders.ImageContentHolder
import app.article.holders.ImageViewHolder
import app.article.holders.ReadingListControlHolder
import app.article.holders.RatingViewHolder
import app.article.holders.RelatedArticlesViewHolder
import app.article.holders.TextContentHolder
import app.article.holders.TextItemViewHolder
import app.article.holders.VideoContentHolder
import app.article.holders.VideoViewHolder
import app.viewstorage.RecyclerViewStorageHolder
import dk.jp.android.features.articleView.articleContent.holders.ArticlePodcastEpisodeCreatorInterfaceContentHolder
import app.viewstorage.StorageView
import app.viewstorage.ViewFactory
import app.viewstorage.ViewStorage
import app.viewstorage.ViewStorageListener
import activityutils.getCoroutineScope
import activityutils.positionOrNull
import quasatix.ArticleContentItem
import ads.BannerAdContentHolder
import dk.jp.android.app.JpApplication
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.common.JPLog
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import no.energiwatch.R
import readinglist.ReadingListRepositoryHolder
import readinglist.ToggleResult

class ArticleContentAdapter : RecyclerView.Adapter<ArticleContentHolder>() {
    private val viewStorage = ViewStorage()
    /**
     * Positions of factboxes that were detached while expanded; when such a position is bound
     * again, the holder is forced open so the expansion survives recycling.
     */
    private var detachedPositions: MutableList<Int> = ArrayList()
    private var topImageHolder: WeakReference<ImageContentHolder?> = WeakReference(null)
    /**
     * Holders are added on bind and on attach and removed on detach, with duplicates detected by
     * hashCode. Readers skip cleared references with mapNotNull on get().
     */
    private val attachedHolders = mutableListOf<WeakReference<ArticleContentHolder>>()

    private var contentList: List<ArticleContentItem> = listOf()

    /**
     * Related-articles holders recorded when they are created and exposed through
     * getContentHolders; the shown code only ever adds to this list.
     */
    private val contentHolders = mutableListOf<WeakReference<RelatedArticlesViewHolder>>()

    /**
     * afterChange runs after each assignment to articleId, even when the value is unchanged, and
     * starts a reading-list lookup using the application instance as context. A null id is ignored
     * inside updateArticleOnReadingList.
     */
    private class ArticleIdDelegate(initialValue: String?, private val adapter: ArticleContentAdapter): ObservableProperty<String?>(initialValue){
        override fun afterChange(property: KProperty<*>, oldValue: String?, newValue: String?) {
            val context = JpApplication.instance;
            adapter.updateArticleOnReadingList(context, newValue)
        }
    }

    /**
     * After each change of the flag, only the first reachable attached ReadingListControlHolder is
     * updated. It receives applyReadingListResult as its callback, so a toggle made in that view
     * feeds its result back into this flag.
     */
    private class ReadingListFlagDelegate(initialValue: Boolean, private val adapter: ArticleContentAdapter): ObservableProperty<Boolean>(initialValue){
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // Find the first holder
            val holder = adapter.attachedHolders.mapNotNull {
                it.get() as? ReadingListControlHolder
            }.firstOrNull()

            holder?.updateView(newValue, adapter::applyReadingListResult)
        }
    }

    /**
     * Each holder is given the value current at its creation, so holders created before a change
     * keep the old id.
     */
    var articleId: String? by ArticleIdDelegate(null, this)
    private var isArticleInReadingListDelegate: Boolean by ReadingListFlagDelegate(false, this)

    fun suspendViewStorage() {
        viewStorage.deactivateViews()
    }

    fun resumeViewStorage() {
        viewStorage.hideViews()
    }

    fun isArticleInReadingList() = isArticleInReadingListDelegate

    /**
     * The forced expansion must be set before bind so that bind sees collapsed as false.
     * registerHolder is called without forceViewAttach here, so attach-state listeners are not
     * notified on bind.
     */
    override fun onBindViewHolder(holder: ArticleContentHolder, position: Int) {
        if (holder is FactboxViewHolder && detachedPositions.contains(position)) {
            holder.collapsed = false
        }
        holder.bind(contentList[position])

        // Register the holders, so we can do actions on them.
        registerHolder(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleContentHolder {
        val layoutInflater: LayoutInflater = LayoutInflater.from(parent.context)
        // Types 6 and 17 share the video layout but get different holders, and types 8 and 20 both
        // become RecyclerViewStorageHolder inside different frames. Both when blocks must list the
        // same types, because a type missing from either one throws.
        val layoutId = when (viewType) {
            1 -> R.layout.article_content_header
            2 -> R.layout.article_content_text
            3 -> R.layout.article_content_fact
            4 -> R.layout.article_content_quote
            5 -> R.layout.article_content_review
            6 -> R.layout.article_content_video
            17 -> R.layout.article_content_video
            8 -> R.layout.jp_web_content_frame
            9 -> R.layout.article_content_inline_image
            11 -> R.layout.article_content_list
            12 -> R.layout.article_content_byline
            13 -> R.layout.article_content_top_image
            14 -> R.layout.article_content_podcast_list_item
            15 -> R.layout.article_content_podcast_list
            16 -> R.layout.article_content_unsupported_content_placeholder
            7 -> R.layout.article_content_related
            18 -> R.layout.article_content_reading_list_control
            19 -> R.layout.article_content_share_gift
            20 -> R.layout.jp_banner_ad_content_frame
            21 -> R.layout.article_content_banner_ad_margin
            else -> throw Exception("NO ARTICLE CONTENT WITH ID: " + viewType)
        }

        val view = layoutInflater.inflate(layoutId, parent, false)
        val articleContentHolder: ArticleContentHolder = when (viewType) {
            1 -> TextItemViewHolder(view)
            2 -> TextContentHolder(view)
            3 -> FactboxViewHolder(view)
            4 -> ArticleInfoViewHolder(view)
            5 -> RatingViewHolder(view)
            6 -> VideoContentHolder(view)
            // Made non-recyclable so a frame holding a stored view for one position is never
            // reused for another.
            8, 20 -> RecyclerViewStorageHolder(view).apply { setIsRecyclable(false) }
            // Images
            13 -> {
                val imageHolder = ImageContentHolder(view)
                imageHolder.setIsRecyclable(false)
                // Also non-recyclable; the weak reference is replaced by whichever top-image
                // holder was created most recently.
                topImageHolder = WeakReference(imageHolder)
                imageHolder
            }
            9 -> ImageViewHolder(view)
            // Lists
            11 -> ContentListViewHolder(view)
            12 -> BylineViewHolder(view)
            14 -> ArticlePodcastEpisodeCreatorInterfaceContentHolder(view)
            15 -> ArticleSpreakerShowContentHolder(view)
            16 -> ArticleUnsupportedContentHolder(view)
            17 -> VideoViewHolder(view)
            7 -> {
                RelatedArticlesViewHolder(view).also {
                    contentHolders.add(WeakReference(it))
                }
            }
            18 -> ReadingListControlHolder(view)
            19 -> ArticleContentShareGiftHolder(view)
            21 -> BannerAdContentHolder(view)
            else -> throw Exception("NO ARTICLE CONTENT WITH ID: " + viewType)
        }

        articleContentHolder.articleId = articleId
        return articleContentHolder
    }

    override fun onViewAttachedToWindow(holder: ArticleContentHolder) {
        // When the holder has no position, the stored-view handoff is skipped, but registration
        // and the reading-list refresh below still run.
        val itemPosition = holder.positionOrNull
        if (itemPosition != null) {
            if (holder is ViewStorageListener) {
                val selectedContext: Context = holder.itemView.context
                // Returns null for items that are not ViewFactory; otherwise it reuses the stored
                // view or builds one lazily.
                getOrCreateContentView(selectedContext, itemPosition)?.let {
                    holder.setRecyclerViewViewStorageView(it)
                }
            }
        }
        super.onViewAttachedToWindow(holder)

        // Register the holders, so we can do actions on them.
        registerHolder(holder, true)
        // Brings a newly attached control up to date with the current flag, since the delegate
        // only pushes changes made while a control is attached.
        if (holder is ReadingListControlHolder) {
            holder.updateView(isArticleInReadingList()) {
                applyReadingListResult(it)
            }
        }
    }

    /**
     * Factbox bookkeeping, for example: the factbox at position 3 detaches while expanded, so 3 is
     * added; later it detaches again collapsed, so 3 is removed. Storage listeners return their
     * view through bindView, whose callback toggles the stored view for that position.
     */
    override fun onViewDetachedFromWindow(holder: ArticleContentHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.positionOrNull?.let { itemPosition ->
            if (holder is FactboxViewHolder) {
                if (detachedPositions.contains(itemPosition)) {
                    if (holder.collapsed) {
                        detachedPositions.remove(itemPosition)
                    }
                } else if (!holder.collapsed) {
                    detachedPositions.add(itemPosition)
                }
            } else if (holder is ViewStorageListener) {
                holder.bindView(itemPosition) { toggledView ->
                    viewStorage.toggleView(itemPosition, toggledView)
                }
            } else if (holder is View.OnAttachStateChangeListener) {
                holder.onViewDetachedFromWindow(holder.itemView)
            }
        }

        // When detaching remove the reference
        removeHolder(holder)
    }

    fun removeHolder(holder: ArticleContentHolder) {
        // Only the first entry whose referent has a matching hashCode is removed.
        val found = attachedHolders.firstOrNull { it.get().hashCode() == holder.hashCode() }
        if (found != null) {
            attachedHolders.remove(found)
        }
    }

    fun setArticleInReadingList(value: Boolean) {
        isArticleInReadingListDelegate = value
    }

    fun updateArticleOnReadingList(context: Context, articleId: String?){
        if(articleId == null) return

        // The lookup runs on Dispatchers.Default, and its result is applied on Main because
        // applying it can update holder views.
        context.getCoroutineScope().launch(Dispatchers.Default) {
            val result = ReadingListRepositoryHolder(context).repository.checkArticleInReadingList(articleId)
            launch(Dispatchers.Main) {
                applyReadingListResult(result)
            }
        }
    }

    /**
     * A null context falls back to the application instance and logs a warning.
     */
    fun updateContent(context: Context?, updatedArticleContentList: List<ArticleContentItem>) {
        contentList = updatedArticleContentList

        val selectedContext: Context = context ?: JpApplication.instance.also {
            JPLog.logWarning("ArticleContentAdapter", "updateContent is using the applicationContext!")
        }
        // Stored views are cleared and then rebuilt for every ViewFactory item, keyed by its
        // index, before notifying. For example, with [text, factory, text], a view is stored at
        // index 1, ready for when its holder attaches.
        viewStorage.clearViews()
        contentList.withIndex().forEach {
            if (it.value is ViewFactory) {
                createContentView(selectedContext, it.index, it.value as ViewFactory)
            }
        }

        // Finally show the view.
        notifyDataSetChanged()
    }

    /**
     * Results outside the six listed map to null and are ignored. The flag is written only when
     * the mapped value differs, so the delegate refreshes the control only on a real change. For
     * example, with the flag false, ADDED sets it to true, while a later IS_IN_READING_LIST does
     * nothing.
     */
    fun applyReadingListResult(result: ToggleResult){
        val isArticleInReadingList = isArticleInReadingList()
        val isInReadingList = when(result){
            ToggleResult.IS_IN_READING_LIST -> true
            ToggleResult.ADDED -> true
            ToggleResult.IS_NOT_IN_READING_LIST -> false
            ToggleResult.IS_EMPTY -> false
            ToggleResult.CLEARED -> false
            ToggleResult.REMOVED -> false
            else -> null
        }

        isInReadingList?.let {
            if(it != isArticleInReadingList){
                setArticleInReadingList(it)
            }
        }
    }

    /**
     * The position is shown only when the activity's current media metadata has a media id equal
     * to the episode id as text; if there is no activity, no episode or a mismatch, the holder is
     * left unchanged.
     */
    fun updatePodcastHolder(holder: ArticlePodcastEpisodeCreatorInterfaceContentHolder, time: Long) {
        holder.getArticleListActivity()?.let {
            holder.podcastEpisode?.let { model ->
                val metadata = it.mediaMetadata

                if(metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == model.id.toString()) {
                    holder.updatePlaybackPosition(
                            PodcastEpisode.formatDuration(holder.itemView.context, time))
                }
            }
        }
    }

    /**
     * Sends the same time to every reachable attached podcast holder; each one checks on its own
     * whether it is the episode currently playing.
     */
    fun updatePodcastHolders(time: Long) {
        val holders = attachedHolders.mapNotNull {
            it.get() as? ArticlePodcastEpisodeCreatorInterfaceContentHolder
        }

        holders.forEach { updatePodcastHolder(it, time) }
    }

    /**
     * Passes the playback state through unchanged to every reachable attached podcast holder.
     */
    fun updatePodcastProgress(state: Int) {
        val holders = attachedHolders.mapNotNull {
            it.get() as? ArticlePodcastEpisodeCreatorInterfaceContentHolder
        }

        holders.forEach { it.updateState(state) }
    }

    override fun getItemCount(): Int {
        return contentList.size
    }

    /**
     * The item's type must be one of the types both when blocks in onCreateViewHolder handle.
     */
    override fun getItemViewType(position: Int): Int {
        return contentList[position].type
    }

    /**
     * Stored views are destroyed when the adapter leaves its RecyclerView.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        viewStorage.destroyViews()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    /**
     * Register holder to be able to scroll and detach, etc...
     */
    fun registerHolder(holder: ArticleContentHolder, forceViewAttach: Boolean = false){
        // When binding a factbox view we sync its indicator rotation
        if (holder is FactboxViewHolder) {
            // Podcast holders have their state reset with null, while other attach-state listeners
            // get onViewAttachedToWindow only when forceViewAttach is true, which is the case on
            // attach.
            holder.syncIndicatorRotation()
        } else if (holder is ArticlePodcastEpisodeCreatorInterfaceContentHolder) {
            holder.updateState(null)
        } else if(holder is View.OnAttachStateChangeListener) {
            if(forceViewAttach) {
                holder.onViewAttachedToWindow(holder.itemView)
            }
        }

        // Holders are de-duplicated by hashCode, so binding and then attaching the same holder
        // leaves a single entry.
        if(attachedHolders.none { it.get().hashCode() == holder.hashCode() }){
            attachedHolders.add(WeakReference(holder))
        }
    }

    /**
     * If createView returns null, nothing is stored and null is returned. The content is set on
     * the view before it is added to storage.
     */
    private fun createContentView(selectedContext: Context, index: Int, articleContent: ViewFactory): StorageView? {
        return articleContent.createView(selectedContext)?.also {
            it.setContent(articleContent)
            viewStorage.addView(index, it)
        }
    }


    /**
     * Calls unbind on every reachable holder but leaves the list of weak references as it is.
     */
    fun releaseHolders(){
        // Make sure that we release all references from holders.
        val holders = attachedHolders.mapNotNull { holder ->
            holder.get()
        }

        holders.forEach { it.unbind() }
    }

    /**
     * A stored view for the position is preferred; otherwise one is created and also stored.
     */
    private fun getOrCreateContentView(context: Context, position: Int): StorageView? {
        val articleContent = contentList[position] as? ViewFactory ?: return null

        return viewStorage.getView(position) ?: createContentView(context, position, articleContent)
    }

     fun getContentHolders() = contentHolders

    /**
     * A full refresh happens only when at least one item is a ViewFactory.
     */
    fun notifyIfHasContent() {
        if (contentList.filterIsInstance<ViewFactory>().isNotEmpty()) {
            notifyDataSetChanged()
        }
    }

    /**
     * Storage views are activated first; then each attached storage listener is told onRecycled
     * and its position is marked changed so that it binds again.
     */
    fun refreshVisibleViews() {
        viewStorage.activateViews()
        attachedHolders.forEach {
            val holder = it.get()
            if (holder is ViewStorageListener) {
                holder.onRecycled()

                if(holder is androidx.recyclerview.widget.RecyclerView.ViewHolder) {
                    holder.positionOrNull?.let {
                        position ->
                        notifyItemChanged(position)
                    }
                }
            }

        }
    }

    fun releaseViewStorage() {
        viewStorage.destroyViews()
    }
}
