/*
 * Builds one clickable row per related article and greys out the titles of articles already read.
 * Titles of unread rows are kept by URL in linkViews through weak references. getLinkedKeys tells
 * a caller which URLs to watch, and greyOutArticle greys one row and stops tracking it. Rows are
 * rebuilt only when a different list object is bound.
 */
package app.article.holders

import android.graphics.Color
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import activityutils.nullIfBlank
import activityutils.openArticle
import activityutils.openUrlIfOnline
import app.databinding.LockedArticleBinding
import app.databinding.RelatedArticlesBinding
import quasatix.ArticleContentItem
import quasatix.ArticleListBlock
import java.lang.ref.WeakReference
import links.LinkResolverBuilder
import no.energiwatch.R

class RelatedArticlesViewHolder(view: View) : ArticleContentHolder(view) {

    /**
     * Weak references let a dropped row view be collected even while its URL is still a key.
     */
    private val linkViews = mutableMapOf<String, WeakReference<TextView>>()
    private var boundList: ArticleListBlock? = null
    private val linkResolver = LinkResolverBuilder(view.context.applicationContext).build()

    override fun bind(content: ArticleContentItem) {
        setExpandable(false)

        val binding = RelatedArticlesBinding.bind(itemView)
        val articleList = content as ArticleListBlock

        with(binding) {
            // Rows are built once per list; a later bind with another list replaces the rows.
            if (boundList !== articleList) { // don't rebind our views
                linRelatedArticles.removeAllViews()
                linkViews.clear()
                boundList = articleList
                articleList.articles?.forEach { article ->
                    val rowBinding: LockedArticleBinding

                    LayoutInflater.from(itemView.context)
                            .inflate(R.layout.article_content_related_row, linRelatedArticles, false)
                            .also { articleView ->
                                rowBinding = LockedArticleBinding.bind(articleView)

                                rowBinding.title.text = article.title
                                rowBinding.indicator.visibility = article.lockedArticleVisibilityOnLists()

                                articleView.setOnClickListener { clickedView ->
                                    article.desktopUrl.nullIfBlank()?.also {
                                        // A desktop URL on the configured desktop host opens
                                        // in-app by the article's url, and any other URL opens
                                        // through openUrlIfOnline. Any exception is caught and
                                        // ignored, so a failed tap does nothing.
                                        try {
                                            val desktopHost = clickedView.context.getString(R.string.desktoplink_host)

                                            if (Uri.parse(it).host?.contains(desktopHost, ignoreCase = true) == true) {
                                                openArticle(article.url)
                                            } else {
                                                clickedView.context.openUrlIfOnline(it)
                                            }
                                        } catch (e: Exception) {

                                        }
                                    }
                                }

                                linRelatedArticles.addView(articleView)
                            }

                    val url = article.url

                    when {
                        // Read articles are greyed now and removed from tracking, so
                        // greyOutArticle will not find them later.
                        linkResolver.isRead(url) -> {
                            rowBinding.title.greyOut()

                            linkViews.remove(url)
                        }
                        else -> linkViews[url] = WeakReference(rowBinding.title)
                    }
                }
            }
        }
    }

    private fun TextView.greyOut() {
        setTextColor(Color.GRAY)
    }

    private fun openArticle(articleId: String) {
        itemView.context.openArticle(articleId)
    }

    /**
     * Returns the live key set, so it changes as rows are greyed or rebuilt.
     */
    fun getLinkedKeys() = linkViews.keys

    fun greyOutArticle(articleId: String) {
        // Does nothing if the URL is untracked or its view was collected, and the removal makes a
        // second call for the same URL a no-op.
        linkViews.remove(articleId)?.get()?.greyOut()
    }
}
