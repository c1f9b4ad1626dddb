/*
 * Builds article-list sections for a list page: a package request is handed to
 * PackageResourceCoroutine, and a latest-news list is built from a template and the repository's
 * article cache. renderLatestNews walks the template's latest-news entries and groups them under
 * date headers. It emits the finished section or an error on articleFlow. The companion helpers
 * append each item to the content list while recording its ArticleType in a map keyed by that
 * item's index, so the list and the map must always be changed together.
 */
package app.articlelist2

import activityutils.SectionColors
import activityutils.extractContentArticleId
import app.articlelist.ArticleType
import app.network.bff.Resource
import app.sync.BFFRepositoryContract
import articlelist.ArticleListSection
import articlelist.FrontpageListContent
import articlelist.HeaderArticleListContent
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.frapi.frontpage.FrontpageMetadata
import dk.jp.android.entities.frapi.frontpage.ZoneMetadata
import dk.jp.android.features.articleList.ArticleListContent
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R
import util.nullIfEmpty

class CAPIArticleListDataGetter(internal val dataRepository: BFFRepositoryContract): ArticleListDataGetter() {


    /**
     * Suspends until PackageResourceCoroutine resumes the continuation it is given; coroutineScope
     * also waits for the launched IO job to finish.
     */
    override suspend fun getArticleListPackageResource(url: String) = coroutineScope {
        suspendCancellableCoroutine<Unit> { cont ->
            launch(Dispatchers.IO) { PackageResourceCoroutine(this@CAPIArticleListDataGetter, url, cont)() }
            cont.invokeOnCancellation { }
        }
    }

    /**
     * Reads the string-array resource through the application-wide resources of
     * JpApplication.instance.
     */
    internal fun loadTopArticleArray(): Array<String> {
        return JpApplication.instance.resources.getStringArray(R.array.topArticleArray)
    }

    /**
     * Appends date headers and articles to contentArray, then emits the whole list as one section
     * on articleFlow; the call returns once the continuation is resumed, on both the error path
     * and the success path.
     */
    internal suspend fun renderLatestNews(
        contentArray: MutableList<ArticleListContent>,
        articleTypeList: ConcurrentHashMap<Int, ArticleType>,
        template: ArticleListTemplate
    ) = coroutineScope {
        suspendCoroutine<Any> { cont ->
            launch(Dispatchers.IO) {
                // A missing or empty latest-news list emits an error resource instead of a section
                // and resumes at once, leaving both collections untouched.
                val latestNewsArray = template.latestnews?.nullIfEmpty()
                if (latestNewsArray == null) {
                    articleFlow.tryEmit(Resource.error(IllegalArgumentException("latestnews is null or empty").fillInStackTrace()))
                    cont.resume(Unit)
                    return@launch
                }

                // Map keys are positions in contentArray, so the map is refilled from this pass
                // only.
                articleTypeList.clear()
                var lastDate: String? = null
                    latestNewsArray.forEach {
                        // An entry is silently skipped when it has no url, no extractable id, or
                        // no article in the repository cache.
                        val url = it.url ?: return@forEach
                        val articleUUID = url.extractContentArticleId() ?: return@forEach
                        val newsArticle = dataRepository.getArticleCache()[articleUUID] ?: return@forEach

                        val currentDate = newsArticle.getRelativeDate()
                        // A header is added whenever the relative date changes. For example, dates
                        // A, A, B give header A, article, article, then header B and the last
                        // article, with a spacer before header B if the item before it is an
                        // Article.
                        if (currentDate != lastDate) {
                            // Add date headers
                            val zoneMetadata = ZoneMetadata(null, "ffffff", null, "000000", null)
                            // The section colour and id come from the template, and the header
                            // colour comes from the zone metadata above.
                            val frontpageMetadata = FrontpageMetadata(template.metadata?.color, template.metadata?.sectionId, zoneMetadata.headerColor)
                            addExtraPaddingToArticleAboveZone(contentArray, articleTypeList, frontpageMetadata)
                            addContentAndTemplate(articleTypeList, contentArray, HeaderArticleListContent(null, currentDate.toString(), null, null, zoneMetadata, ArticleType.LATEST_NEWS_BLOCK_HEADER), ArticleType.LATEST_NEWS_BLOCK_HEADER)
                        }
                        addContentAndTemplate(articleTypeList, contentArray, newsArticle, ArticleType.LATEST_NEWS_ARTICLE)

                        lastDate = currentDate
                    }
                val section = ArticleListSection(articleListContent = contentArray, positionTemplates = articleTypeList, sectionId = template.metadata?.sectionId, sectionColor = SectionColors.resolveColor(template.metadata?.color), null)
                // The caller receives the result of tryEmit as the value of this call.
                cont.resume(articleFlow.tryEmit(Resource.success(section)))
            }
        }
    }

    companion object {

        /**
         * Adds a spacer item only when the list is non-empty and its last item is an Article, so
         * consecutive headers or a list that starts with a header get no spacer.
         */
        private suspend fun addExtraPaddingToArticleAboveZone(
            contentArray: MutableList<ArticleListContent>,
            articleTypeList: ConcurrentHashMap<Int, ArticleType>,
            frontpageMetadata: FrontpageMetadata
        ) =
            coroutineScope {
                suspendCoroutine<Unit> { cont ->
                    launch(Dispatchers.IO) {
                        val lastContentItem = contentArray.lastOrNull()
                        if (contentArray.isNotEmpty() && lastContentItem is Article) {
                            // Adds an item to increase the gap in the last row before a new title
                            addContentAndTemplate(
                                articleTypeList,
                                contentArray,
                                FrontpageListContent(frontpageMetadata),
                                ArticleType.BLOCK_HEADER_EXTRA_SPACE
                            )
                        }
                        cont.resume(Unit)
                    }
                }
            }

        /**
         * The type is stored under array.size before the add, so the key matches the new item's
         * index: with three items, the type goes under key 3 and the content lands at index 3.
         */
        private suspend fun addContentAndTemplate(
            articleTypeList: ConcurrentHashMap<Int, ArticleType>,
            array: MutableList<ArticleListContent>,
            content: ArticleListContent,
            type: ArticleType
        ) = coroutineScope {
            suspendCoroutine<Boolean> { cont ->
                launch(Dispatchers.IO) {
                    // The type is stored under the index the content gets in the list
                    articleTypeList.put(array.size, type)
                    // The add's Boolean result becomes this call's return value.
                    cont.resume(array.add(content))
                }
            }
        }
    }

}
