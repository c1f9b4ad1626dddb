/*
 * Launches emitSectionResource as a child of the given scope on Dispatchers.Default and returns
 * without waiting for the emit.
 */
package app.articlelist2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import articlelist.ArticleListSection

internal fun CAPIArticleListDataGetter.launchResourceFlow(
    scope: CoroutineScope,
    section: ArticleListSection
) {
    scope.launch(Dispatchers.Default) {
        emitSectionResource(section)
    }
}
