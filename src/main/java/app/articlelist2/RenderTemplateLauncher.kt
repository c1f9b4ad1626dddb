/*
 * Starts renderTemplate on Dispatchers.Main inside the given scope, so the list changes run on the
 * main thread and are cancelled with that scope. The call returns at once and does not wait for
 * the render.
 */
package app.articlelist2

import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.articleList.ArticleListContent
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.articlelist.ArticleType

internal fun CAPIArticleListDataGetter.launchRenderTemplate(
    scope: CoroutineScope,
    contentList: MutableList<ArticleListContent>,
    sectionKey: String,
    jobAds: List<JobAd>,
    jobAdStartIndex: Int,
    adMap: ConcurrentHashMap<Int, ArticleType>,
    template: ArticleListTemplate
) {
    scope.launch(Dispatchers.Main) {
        renderTemplate(contentList, sectionKey, jobAds, jobAdStartIndex, adMap, template)
    }
}
