/*
 * Bundles a loaded article with its load state and tracking flag; the factory sets SUCCESSFUL for
 * any non-null article and ERROR for null.
 */
package dk.jp.android.features.articleView

import activityutils.LoadState
import dk.jp.android.entities.capi.article.Article

data class ArticleViewModelResult(val resultState: LoadState, val article: Article? = null, val shouldTrack: Boolean = false) {

    companion object Factory {
        fun create(article: Article?, shouldTrack: Boolean) =
                ArticleViewModelResult(if (article != null) LoadState.SUCCESSFUL else LoadState.ERROR, article, shouldTrack)
    }
}
