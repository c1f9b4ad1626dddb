/*
 * Binds one front-page article to a recycled list row, filling in the title, teaser, colours
 * parsed from the article's native design, marker badges, thumbnail, click handling and read
 * state. bind is the entry point. Row layouts differ by list type, so most views are looked up as
 * nullable and only changed when present, while most-read rows take a separate branch through view
 * binding. The thumbnail is bound in bindThumbnail and loadThumbnail, and the attach callback
 * repeats that work using the article and list type that bind stored. Breaking and live markers
 * loop animated vector drawables through weak view references.
 */
package pg

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import activityutils.ClickDebouncer
import activityutils.load
import activityutils.openArticle
import activityutils.openUrlIfOnline
import activityutils.parseColorOrNull
import activityutils.toVisibility
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.common.JPLog
import app.databinding.ArticleListRowNewFrapiMostReadBinding
import java.lang.ref.WeakReference
import app.articlelist.ArticleType
import app.articlelist.holders.ArticleListViewHolder
import no.energiwatch.R
import links.LinkResolverBuilder

/**
 * Of the attach callbacks, only the attach one does any work. When showReadStatus is false, bind
 * leaves the title's activated state untouched.
 */
class FRAPIArticleHolder(view: View, private val showReadStatus: Boolean = true) :
    ArticleListViewHolder(view), View.OnAttachStateChangeListener {
    /**
     * Built from the application context rather than the row's context. bind queries it by article
     * id to mark read titles.
     */
    private val readStatusStore = LinkResolverBuilder(itemView.context.applicationContext).build()

    /**
     * Kept from the last bind so the attach callback can rebuild the thumbnail.
     */
    private var article: FRAPIArticle? = null
    private var listType: ArticleType? = null

    fun bind(article: FRAPIArticle, articleListType: ArticleType?) {
        this.article = article
        this.listType = articleListType
        val id = article.id
        val link = article.link
        // Captured, with id and link, by the click listener below, so a click acts on the values
        // from the bind that installed it. It also decides which marker badges are shown.
        val externally = article.openExternally()

        val title = itemView.findViewById<TextView>(R.id.tv_title)

        val teaser: TextView? = itemView.findViewById(R.id.tv_teaser)
        // Null when the design has no title colour or the colour does not parse. In that case the
        // teaser, dates and marker labels are not recoloured.
        val titleFontColor: Int? = article.nativeAppDesign?.titleFontColor?.parseColorOrNull()

        // Only some row layouts contain a teaser. A null or blank teaser text sets its visibility
        // from false.
        if (teaser != null)  {
            val nativeAppTeaser: String? = article.nativeAppDesign?.nativeAppTeaser
            teaser.text = nativeAppTeaser
            teaser.visibility = (!nativeAppTeaser.isNullOrBlank()).toVisibility()
            titleFontColor?.let { teaser.setTextColor(it) }
        }

        when (articleListType) {
            ArticleType.MOST_READ_FRAPI_ARTICLE -> {
                // View binding requires the most-read layout's rank and relative-date views, so
                // binding a row from another layout fails instead of skipping them.
                val mostReadItemBinding = ArticleListRowNewFrapiMostReadBinding.bind(itemView)
                val rankingText = mostReadItemBinding.rank
                // A null ranking clears the rank text, because the safe call passes null to the
                // TextView.
                rankingText.text = article.mostReadRanking?.toString()

                article.nativeAppDesign
                    ?.mostReadRankColor
                    ?.parseColorOrNull()
                    ?.let { rankingText.setTextColor(it) }

                val timeText = mostReadItemBinding.tvPublishDateRelative
                timeText.text = article.relativeTime
                titleFontColor?.let { timeText.setTextColor(it) }
                title.text = article.styledTitle

                itemView.setBackgroundColor(article.backgroundColor)
            }
            else -> {
                // Only latest-news rows update the separator and publish date. The separator keeps
                // its previous background when listSeparatorColor is missing or does not parse.
                if (articleListType == ArticleType.LATEST_NEWS_ARTICLE ||
                    articleListType == ArticleType.LATEST_NEWS_FRAPI_ARTICLE
                ) {
                    itemView.findViewById<View>(R.id.latest_news_delimiter)
                        .apply {
                            article.nativeAppDesign
                                ?.listSeparatorColor
                                ?.parseColorOrNull()
                                ?.let { setBackgroundColor(it) }
                        }
                    val publishDate = itemView.findViewById<TextView>(R.id.tv_publish_date)
                    titleFontColor?.let { publishDate.setTextColor(it) }
                    publishDate?.text = article.time
                }
                // Every marker view is optional across layouts, so each update below goes through
                // a safe call and silently skips views that are absent.
                val breakingCntnr: View? = itemView.findViewById<View>(R.id.include_breaking_marker)
                val liveCntnr: View? = itemView.findViewById<View>(R.id.include_live_marker)
                val crosspublishedCntnr: View? = itemView.findViewById<View>(R.id.include_crosspublished_markers)
                val textMarker: TextView? = itemView.findViewById(R.id.tv_text_marker)
                val finansMarkerCard: CardView? = itemView.findViewById(R.id.cv_finansmarker)
                val finansMarkerLink: ImageView? = itemView.findViewById(R.id.iv_finans_external_link)
                val externalLinkMarker: ImageView? = itemView.findViewById(R.id.iv_external_link)
                val lockedIndicator: TextView? = itemView.findViewById(R.id.locked_article_indicator)

                lockedIndicator?.visibility = article.lockedArticleVisibilityOnLists()

                itemView.setBackgroundColor(article.backgroundColor)
                title?.text = article.styledTitle

                article.markers?.let {
                    // Breaking takes precedence over live, and each branch hides the other
                    // container. If both flags are false or null, both containers are hidden. If
                    // markers is null, neither container is touched, so they keep
                    // whatever visibility the recycled view last had.
                    run breaking@{
                        it.breakingNews?.let { breaking ->
                            if (breaking) {
                                breakingCntnr?.visibility = VISIBLE
                                breakingCntnr?.findViewById<ImageView>(R.id.breaking_animation)?.let { img ->
                                    startMarkerAnimation(
                                        WeakReference(img),
                                        R.drawable.anim_marker_breaking
                                    )
                                }
                                titleFontColor?.let { breakingCntnr?.findViewById<TextView>(R.id.marker_breaking_string)?.setTextColor(it) }
                                liveCntnr?.visibility = GONE
                                // These returns leave only the run block, so the crosspublished
                                // logic further down still runs for breaking and live articles.
                                return@breaking
                            }
                        }
                        it.liveBlog?.let { live ->
                            if (live) {
                                breakingCntnr?.visibility = GONE
                                liveCntnr?.visibility = VISIBLE
                                liveCntnr?.findViewById<ImageView>(R.id.live_animation)?.let { img ->
                                    startMarkerAnimation(
                                        WeakReference(img),
                                        R.drawable.anim_marker_live
                                    )
                                }
                                titleFontColor?.let { liveCntnr?.findViewById<TextView>(R.id.marker_live_string)?.setTextColor(it) }
                                return@breaking
                            }
                        }
                        breakingCntnr?.visibility = GONE
                        liveCntnr?.visibility = GONE
                    }
                }

                // A lambda, so it runs only when a text marker is actually shown. mutate() gives
                // this view its own drawable state, so recolouring one row does not change other
                // rows that share the same background resource. A missing colour falls back to 0,
                // which is fully transparent. For example, an absent markerBorderColor draws an
                // invisible stroke that is text_marker_stroke_size pixels wide.
                val applyBackgroundAndBorderColors = {
                    ((textMarker?.background as? GradientDrawable)?.mutate() as? GradientDrawable)?.let { markerDrawable ->
                        textMarker?.apply {
                            val size = resources
                                .getDimensionPixelSize(R.dimen.text_marker_stroke_size)
                            val fill = article.nativeAppDesign
                                ?.markerBackgroundColor
                                ?.parseColorOrNull()
                            val border = article.nativeAppDesign
                                ?.markerBorderColor
                                ?.parseColorOrNull()
                            markerDrawable.setStroke(size, border ?: 0)
                            markerDrawable.setColor(fill ?: 0)
                        }
                    }
                }

                // Both conditions are needed. For example, contentSourceFinans true with
                // openExternally() false skips the Finans markers and falls through to the
                // display-name check.
                val finansMarkersShown = article.markers?.contentSourceFinans == true && externally
                run crosspublished@{
                    if (finansMarkersShown) {
                        crosspublishedCntnr?.visibility = VISIBLE
                        externalLinkMarker?.visibility = GONE
                        finansMarkerCard?.visibility = VISIBLE
                        finansMarkerLink?.visibility = VISIBLE
                        textMarker?.visibility = GONE
                        return@crosspublished
                    } else {
                        // A null or blank name counts as empty. For example, "  " skips the text
                        // marker and reaches the block that hides every crosspublished view.
                        val markerNameEmpty =
                            article.nativeAppDesign?.markerDisplayName?.run { isBlank() } ?: true
                        if (!markerNameEmpty) {
                            crosspublishedCntnr?.visibility = VISIBLE
                            // Here the external-link icon follows externally, whereas the Finans
                            // case above always hides it and shows the Finans link icon.
                            externalLinkMarker?.visibility = externally.toVisibility()
                            finansMarkerCard?.visibility = GONE
                            finansMarkerLink?.visibility = GONE
                            textMarker?.apply {
                                visibility = VISIBLE
                                text = article.nativeAppDesign?.markerDisplayName
                                val fontColor = article.nativeAppDesign
                                    ?.markerFontColor
                                    ?.parseColorOrNull()
                                // Without a parsable markerFontColor the label is set to black, so
                                // it does not keep the recycled view's colour.
                                setTextColor(fontColor ?: Color.BLACK)
                                applyBackgroundAndBorderColors.invoke()
                            }
                            return@crosspublished
                        }
                    }
                    // Reached only when neither return above fired, so all crosspublished views
                    // are hidden together.
                    crosspublishedCntnr?.visibility = GONE
                    externalLinkMarker?.visibility = GONE
                    finansMarkerCard?.visibility = GONE
                    finansMarkerLink?.visibility = GONE
                    textMarker?.visibility = GONE
                }
            }
        }


        // Runs for every list type, including the most-read branch.
        bindThumbnail(article, articleListType)

        // The listener is replaced on each bind. The debouncer is the companion's single instance,
        // so clicks from every row pass through the same object.
        itemView.setOnClickListener {
            clickDebouncer.debounce {
                // External articles open their link and internal ones open by id. A null link or
                // id makes the click do nothing.
                if (externally) {
                    link?.let {
                        itemView.context.openUrlIfOnline(url = it)
                    }
                } else {
                    id?.let {
                        itemView.context.openArticle(id.toString())
                    }
                }
            }
        }

        // Setting isActivated lets state-list drawables or colours on the title style read
        // articles differently. The store is queried with the id's string form.
        if (showReadStatus && id != null) {
            val texts: View? = title
            val isRead = readStatusStore.isRead(id.toString())
            texts?.isActivated = isRead
        }
    }

    private fun bindThumbnail(article: FRAPIArticle, listType: ArticleType?) {
        // Rows without img_thumb skip thumbnail work entirely. When the view exists, the video
        // indicator is always hidden.
        val thumbView = itemView.findViewById<ImageView>(R.id.img_thumb)
        thumbView?.run {
            val playIndicator: ImageView? = itemView.findViewById(R.id.video_indicator)
            playIndicator?.visibility = GONE
            // Top front-page rows use the small URL. Every other list type, including null, uses
            // the thumb URL.
            val thumbUrl = when (listType) {
                ArticleType.TOP_FRAPI_ARTICLE -> article.image?.nativeAppUrls?.small
                else -> article.image?.nativeAppUrls?.thumb
            }
            loadThumbnail(article, this, thumbUrl)
        }
    }

    private fun loadThumbnail(article: FRAPIArticle, imageView: ImageView, thumbUrl: String?) {
        // Stays null unless both aspect dimensions are present, and null selects the default
        // placeholder.
        var aspectRatio: Float? = null
        val width = article.image?.nativeAppUrls?.aspectWidth
        val height = article.image?.nativeAppUrls?.aspectHeight
        if (width != null && height != null) {
            try {
                aspectRatio = (width.toFloat() / height)
            } catch (ex: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, "FRAPIArticleHolder", ex, "")
            }
        }
        // Matched by exact Float equality against the rounded quotients. Width 4 and height 3 give
        // 1.3333334f, as do 8 and 6, and pick the 4x3 placeholder. 16 by 9 gives about 1.7777778f
        // and gets the default. A zero height yields infinity or NaN in float division, which also
        // lands on the default.
        val imageResource: Int = when (aspectRatio) {
            1.0f -> R.drawable.image_placeholder_1x1
            1.3333334f -> R.drawable.image_placeholder_4x3
            1.6666666f -> R.drawable.image_placeholder_5x3
            else -> R.drawable.image_placeholder_default
        }
        // thumbUrl may be null and is passed to load as-is, together with the chosen placeholder.
        imageView.load(thumbUrl, placeHolder = imageResource)
    }

    private fun startMarkerAnimation(imageViewRef: WeakReference<ImageView>, id: Int) {
        // If the weakly held view has been released, this returns before any drawable is created.
        val imageView = imageViewRef.get() ?: return
        val context = imageView.context ?: return
        val drawable = AnimatedVectorDrawableCompat.create(context, id) ?: return

        // Restart the animation each time it ends so the marker keeps looping
        drawable.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(d: Drawable) {
                // The restart is posted rather than run inside the end callback. It happens only
                // while the view still shows this exact drawable, so once a rebind sets another
                // drawable, this loop stops at its next end.
                imageViewRef.get()?.post { if (imageViewRef.get()?.drawable === drawable) drawable.start() }
            }
        })

        imageViewRef.get()?.setImageDrawable(drawable)
        if (!drawable.isRunning) {
            drawable.start()
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        // Does nothing before the first bind, since article is still null then.
        article?.let { bindThumbnail(it, listType) }
    }

    override fun onViewDetachedFromWindow(v: View) {
    }

    companion object {
        /**
         * A var on the companion, so one debouncer is shared by all holders, and replacing it
         * changes click handling for every row at once.
         */
        var clickDebouncer = ClickDebouncer(800)
    }
}
