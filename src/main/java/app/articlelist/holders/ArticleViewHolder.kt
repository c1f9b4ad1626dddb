/*
 * Binds one Article into whichever of the known views a row layout contains. Every lookup is
 * null-safe, so a layout that lacks a view simply skips that field. The read state comes from the
 * object built at construction and is keyed by the article id's string form, the same string a tap
 * passes to openArticle.
 */
package app.articlelist.holders

import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import activityutils.load
import activityutils.nullIfBlank
import activityutils.openArticle
import activityutils.toVisibility
import app.articlelist.ArticleType
import dk.jp.android.entities.capi.article.Article
import links.LinkResolverBuilder
import no.energiwatch.R

/**
 * A template (content API) article row: kicker and title, teaser, thumbnail, breaking and
 * cross-published markers, locked state, time on latest news rows and read state. A tap opens the
 * article in the app.
 */
class ArticleViewHolder(itemView: View) : ArticleListViewHolder(itemView) {
    /**
     * Built once per holder, from the application context rather than the row's context.
     */
    private val readStatusStore = LinkResolverBuilder(itemView.context.applicationContext).build()

    fun bind(article: Article, articleListType: ArticleType?) {
        // Reset on every bind because holders are recycled between rows.
        isExpanded = false
        val title = itemView.findViewById<TextView>(R.id.tv_title)
        val kicker = article.titles?.kicker?.nullIfBlank()
        val titleText = article.titles?.frontpage?.nullIfBlank() ?: article.titles?.default.orEmpty()
        // A kicker is joined to the title with a space: kicker "Analysis" and title "Prices fall"
        // give "Analysis Prices fall". The title falls back from frontpage to default to empty.
        title?.text = SpannableStringBuilder(if (kicker != null) "$kicker $titleText" else titleText)
        title?.isActivated = readStatusStore.isRead(article.id.toString())

        itemView.findViewById<TextView>(R.id.tv_teaser)?.apply {
            val teaser = article.teasers?.frontpage?.nullIfBlank() ?: article.teasers?.default?.nullIfBlank()
            text = teaser
            visibility = (teaser != null).toVisibility()
        }
        itemView.findViewById<TextView>(R.id.tv_publish_date)?.text = article.getTime()
        itemView.findViewById<View>(R.id.include_breaking_marker)?.visibility = (article.breakingNews == true).toVisibility()
        itemView.findViewById<View>(R.id.include_crosspublished_markers)?.visibility = article.isCrossPublishedFinans.toVisibility()
        itemView.findViewById<View>(R.id.locked_article_indicator)?.visibility = article.lockedArticleVisibilityOnLists()
        itemView.findViewById<View>(R.id.video_indicator)?.visibility = (article.video != null).toVisibility()

        itemView.findViewById<ImageView>(R.id.img_thumb)?.let { thumb ->
            // Top rows use the small rendition, every other row the thumb.
            val image = article.topImages?.firstOrNull()
            // A null list type is treated like any non-top row and gets the thumb url.
            val url = if (articleListType == ArticleType.TOP_ARTICLE) image?.small?.url else image?.thumb?.url
            thumb.load(url?.nullIfBlank())
        }

        itemView.setOnClickListener { it.context.openArticle(article.id.toString()) }
    }
}
