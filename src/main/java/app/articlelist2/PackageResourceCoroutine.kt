/*
 * Builds the article list for one label: it emits loading, fetches the template, then either
 * renders latest news or renders the template with job ads, filling a content list and a
 * position-to-type map. Each render step launches work on Dispatchers.Default and suspends until
 * that work resumes a continuation, so invoke moves on only after rendering has delivered. The
 * outer completion continuation is resumed on both the missing-template path and the rendered
 * path.
 */
package app.articlelist2

import app.articlelist.ArticleType
import app.network.bff.Resource
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.articleList.ArticleListContent
import dk.jp.android.features.articleList.ArticleListViewModel
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Coroutine suspended function to package up the template into a list of ArticleListContent and emit it through the data getter
 */
class PackageResourceCoroutine(
    private val dataGetter: CAPIArticleListDataGetter,
    private val label: String,
    private val completion: CancellableContinuation<Unit>
) {

    suspend operator fun invoke() {
        val articleMap: ConcurrentHashMap<Int, ArticleType> = ConcurrentHashMap()
        val contentList = mutableListOf<ArticleListContent>()
        // Loading is emitted before any repository call, so observers see it even when the
        // template lookup then fails.
        dataGetter.resourceFlow().emit(Resource.loading(null))
        val sectionKey = ArticleListViewModel.resolveTemplateId(label)
        val dataRepository = dataGetter.dataRepository
        val template = dataRepository.getArticleListTemplate(label)
        // A missing template emits an error and still resumes completion, so whoever waits on it
        // is released.
        if (template == null) {
            dataGetter.resourceFlow().emit(Resource.error(Exception("failed to get Template: $label").fillInStackTrace()))
            completion.resume(Unit)
            return
        }
        // Only the "latestNews" key skips loading job ads; every other key renders the template
        // with them.
        if(sectionKey == "latestNews"){
            renderLatestNews(template, articleMap, dataGetter, contentList)
        } else {
            val jobAds = dataRepository.getJobAds()
            renderTemplate(template, articleMap, contentList, dataGetter, jobAds)
        }
        completion.resume(Unit)
    }

    private suspend fun renderTemplate(
        template: ArticleListTemplate,
        articleMap: ConcurrentHashMap<Int, ArticleType>,
        contentList: MutableList<ArticleListContent>,
        dataGetter: CAPIArticleListDataGetter,
        jobAds: Set<JobAd>
    ) {
        coroutineScope {
            // waits until the renderer has delivered the section and resumed the continuation
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Default) {
                    with(ArticleListTemplateRenderer(articleMap, template, jobAds, contentList, dataGetter, continuation)) { render() }
                }
            }
        }
    }

    companion object {
    suspend fun addContentAndTemplateCall(
        articleMap: ConcurrentHashMap<Int, ArticleType>,
        contentList: MutableList<ArticleListContent>,
        articleContentItem: ArticleListContent,
        articleType: ArticleType
    ): Boolean = coroutineScope {
        suspendCoroutine { continuation ->
            launch(Dispatchers.Default) {
                // The key is the index the item is about to take: with 3 items present, the type
                // is stored under 3 and the item becomes element 3.
                articleMap[contentList.size] = articleType
                contentList.add(articleContentItem)
                // The result is always true once the item is added.
                continuation.resume(true)
            }
        }
    }
    }

    private suspend fun renderLatestNews(template: ArticleListTemplate, articleMap: ConcurrentHashMap<Int, ArticleType>, dataGetter: CAPIArticleListDataGetter, contentList: MutableList<ArticleListContent>): Any = coroutineScope {
        suspendCoroutine { continuation ->
            launch(Dispatchers.Default) {
                dataGetter.renderLatestNews(contentList, articleMap, template)
                continuation.resume(Unit)
            }
        }
    }
}
