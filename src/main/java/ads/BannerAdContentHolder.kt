package ads

import android.view.View
import app.article.holders.ArticleContentHolder
import quasatix.ArticleContentItem

/**
 * Holds the margin row (BannerAdMargin) under an article's banner; it has nothing to bind.
 */
class BannerAdContentHolder(view: View) : ArticleContentHolder(view) {
    override fun bind(content: ArticleContentItem) = Unit
}
