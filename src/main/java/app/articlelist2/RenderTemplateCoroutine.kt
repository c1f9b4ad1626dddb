/*
 * Rebuilds a section's list from a template. It removes the entries tagged with sectionKey,
 * appends the remaining job ads, and wraps the list, adMap and template metadata in an
 * ArticleListSection. That section is then emitted on a background coroutine.
 */
package app.articlelist2

import activityutils.SectionColors
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.articleList.ArticleListContent
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.articlelist.ArticleType
import app.articlelist.removeByTag
import app.articlelist2.PackageResourceCoroutine.Companion.addContentAndTemplateCall
import articlelist.ArticleListSection

internal suspend fun CAPIArticleListDataGetter.renderTemplate(
    contentList: MutableList<ArticleListContent>,
    sectionKey: String,
    jobAds: List<JobAd>,
    jobAdStartIndex: Int,
    adMap: ConcurrentHashMap<Int, ArticleType>,
    template: ArticleListTemplate
) {
    contentList.removeByTag(sectionKey)
    // subList throws if jobAdStartIndex is negative or larger than jobAds.size. A value equal to
    // the size appends nothing.
    jobAds.subList(jobAdStartIndex, jobAds.size).forEach {
        addContentAndTemplateCall(adMap, contentList, it, ArticleType.JOB_AD)
    }

    val section = ArticleListSection(
        contentList,
        adMap,
        template.metadata?.sectionId,
        SectionColors.resolveColor(template.metadata?.color),
        null
    )
    // This new scope is not tied to the caller, so the caller's cancellation does not stop the
    // emission, and renderTemplate returns before the emission runs.
    CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
        launchResourceFlow(this, section)
    }
}
