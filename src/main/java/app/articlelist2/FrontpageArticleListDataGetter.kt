/*
 * Builds the frontpage article list for a resource id and publishes it on articleFlow, which is
 * inherited from ArticleListDataGetter. getArticleListPackageResource suspends while loadFrontpage
 * fetches the frontpage from the repository. renderFrontpage then walks its zones and turns each
 * into headers, spacers, articles and banner ads, all appended to one list. A ConcurrentHashMap
 * maps each item's list index to its ArticleType layout, so list and map must grow together
 * through addContentAndTemplate or handleBannerAds. Each helper launches on Dispatchers.Default
 * and suspends its caller until that work resumes it, so items are appended one at a time in call
 * order.
 */
package app.articlelist2

import activityutils.SectionColors
import activityutils.parseColorOrNull
import app.articlelist.ArticleType
import app.network.bff.Resource
import app.sync.BFFRepositoryContract
import articlelist.ArticleListSection
import articlelist.FrontpageListContent
import articlelist.HeaderArticleListContent
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.entities.frapi.frontpage.FrontpageMetadata
import dk.jp.android.entities.frapi.frontpage.Zone
import dk.jp.android.entities.frapi.frontpage.ZoneDisplayLayout
import dk.jp.android.entities.frapi.frontpage.ZoneMetadata
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.android.features.articleList.ArticleListContent
import dk.jp.android.features.articleList.ArticleListViewModel
import dk.jp.android.features.bannerAds.BannerAds
import dk.jp.common.JPLog
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Frontpage data comes only from the injected repository, and all output goes to articleFlow
 * rather than to a return value.
 */
class FrontpageArticleListDataGetter(
    private val dataRepository: BFFRepositoryContract
) : ArticleListDataGetter() {
    /**
     * Returns only after loadFrontpage resumes the continuation, which it does on both success and
     * failure paths; the outer coroutineScope also waits for the launched child to finish.
     */
    override suspend fun getArticleListPackageResource(resourceId: String) {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { cont ->
                launch(Dispatchers.Default) { loadFrontpage(resourceId, cont) }
                // On cancellation the companion CrashLogHandler receives the cause.
                cont.invokeOnCancellation(CrashLogHandler)
            }
        }
    }

    /**
     * Emits loading first, then tries to emit either the rendered section, through
     * renderFrontpage, or an error. The fresh list and map created here are the ones passed down
     * to every rendering helper.
     */
    private suspend fun loadFrontpage(
        resourceId: String,
        cont: CancellableContinuation<Unit>
    ) {
        val articleTemplateMap = ConcurrentHashMap<Int, ArticleType>()
        val articleListContent = mutableListOf<ArticleListContent>()

        // Emit loading event
        articleFlow.tryEmit(Resource.loading(null))

        // The template id resolved from resourceId is the id sent to the repository. It also decides which
        // zones are frontpage-only.
        val frontpageId = ArticleListViewModel.resolveTemplateId(resourceId)
        // The result carries data, sync result and exception together, and all three feed the
        // error message below.
        val result = dataRepository.getFrontpage(id = frontpageId)
        val frontpageSyncResult = result.syncResult
        val frontpage = result.data
        val ex = result.exception
        val frontpageIsNull = frontpage == null
        // A null frontpage counts as empty, so both flags are true in that case and rendering is
        // skipped.
        val frontpageIsEmpty = frontpage?.containsNoArticles() ?: true

        if (frontpage != null && !frontpageIsEmpty) {
            val renderedFrontpageSuccessfully =
                renderFrontpage(frontpage, articleTemplateMap, articleListContent, resourceId)
            // True means articleFlow accepted the emitted resource, which can also be the
            // "articleListContent is empty" error; in that case no second error is emitted here.
            // False, when tryEmit refused, falls through to the error below.
            if (renderedFrontpageSuccessfully) {
                cont.resume(Unit)
                return
            }
        }
        val message =
            "failed to get Frontpage: " + frontpageId +
                ", syncResult: " + frontpageSyncResult +
                ", frontpage is Null: " + frontpageIsNull +
                ", frontpage contains no articles: " + frontpageIsEmpty
        // The repository exception, if present, becomes the cause so its trace survives. For
        // example, a null frontpage yields "frontpage is Null: true, frontpage contains no
        // articles: true".
        val frontpageException: Throwable = ex?.let { Exception(message, it) } ?: Exception(message)
        // Emit error event
        articleFlow.tryEmit(Resource.error(frontpageException.fillInStackTrace()))
        // Resumed on the failure path too, so the caller is never left suspended.
        cont.resume(Unit)
    }

    /**
     * Renders the frontpage zones, emits the resulting list and returns whether the emission succeeded
     */
    private suspend fun renderFrontpage(
        frontpage: Frontpage,
        articleTemplateMap: ConcurrentHashMap<Int, ArticleType>,
        articleListContent: MutableList<ArticleListContent>,
        resourceId: String
    ): Boolean = coroutineScope {
        suspendCoroutine<Boolean> { cont ->
            launch(Dispatchers.Default) {
                // Cleared so that keys start fresh; every key must equal a position in
                // articleListContent.
                articleTemplateMap.clear()
                // toMutableList gives a new list, so removing frontpage-only zones leaves
                // frontpage.zones itself unchanged.
                frontpage.zones.toMutableList().also { zones ->
                    zones.removeIf { zone ->
                        zone.isFrontpageOnlyZone(resourceId)
                    }
                }.forEach { zone ->
                    if (zone.metadata?.displayLayout == ZoneDisplayLayout.LATEST_NEWS) {
                        // Latest-news zones get date-grouped rendering instead of a zone header.
                        renderLatestNews(
                            zone,
                            articleListContent,
                            articleTemplateMap,
                            frontpage.metadata
                        )
                        // Skips the banner step below, so banners of a latest-news zone are never
                        // added.
                        return@forEach
                    } else {
                        // Fresh for each zone: the first non-most-read article of every zone wins
                        // the compareAndSet and becomes TOP_FRAPI_ARTICLE.
                        val zoneHasBackgroundImage = AtomicBoolean(false)
                        zone.frapiArticles?.copyFrapiArticles()?.let { clonedArticles ->
                            addExtraPaddingToFRAPIArticleAboveZone(
                                articleListContent,
                                articleTemplateMap,
                                frontpage.metadata
                            )

                            // Each zone with an article list gets a header item first, carrying
                            // the zone title and metadata.
                            addContentAndTemplate(
                                articleTemplateMap,
                                articleListContent,
                                HeaderArticleListContent(
                                    headerText = zone.title,
                                    zoneMetadata = zone.metadata,
                                    articleListContentLayoutType = ArticleType.BLOCK_HEADER_FRAPI_ZONE
                                ),
                                ArticleType.BLOCK_HEADER_FRAPI_ZONE
                            )
                            clonedArticles.forEachIndexed { index, article ->
                                if (zone.metadata?.displayLayout == ZoneDisplayLayout.MOST_READ) {
                                    // One-based rank: the first article gets 1, the third gets 3.
                                    article.mostReadRanking = index + 1
                                }
                                // Applied only when the zone's color string parses; otherwise the
                                // article's background is left as it is.
                                zone.metadata?.contentBackgroundColor?.parseColorOrNull()?.let {
                                    article.overrideBackgroundColor = it
                                }
                                // Branches are checked in order, so in a most-read zone
                                // compareAndSet is never called. Example for a standard zone with
                                // three articles: TOP, STANDARD, STANDARD.
                                val articleTemplateType = when {
                                    zone.metadata?.displayLayout == ZoneDisplayLayout.MOST_READ -> {
                                        ArticleType.MOST_READ_FRAPI_ARTICLE
                                    }
                                    zoneHasBackgroundImage.compareAndSet(false, true) -> {
                                        ArticleType.TOP_FRAPI_ARTICLE
                                    }
                                    else -> ArticleType.STANDARD_FRAPI_ARTICLE
                                }
                                addContentAndTemplate(
                                    articleTemplateMap,
                                    articleListContent,
                                    article,
                                    articleTemplateType
                                )
                            }
                        }
                    }
                    // Runs for every non-latest-news zone, including zones whose article list is
                    // null.
                    zone.banners?.toBannerAds()?.let {
                        handleBannerAds(
                            articleTemplateMap,
                            it,
                            articleListContent
                        )
                    }
                }
                val result: Resource<ArticleListSection>
                // An empty list is emitted as an error rather than as an empty success.
                if (articleListContent.isNotEmpty()) {
                    result = Resource.success(
                        ArticleListSection(
                            articleListContent = articleListContent,
                            positionTemplates = articleTemplateMap,
                            sectionId = frontpage.metadata.trackingId,
                            sectionColor = SectionColors.resolveColor(
                                frontpage.metadata.color
                            ),
                            sectionTitle = frontpage.title
                        )
                    )
                } else {
                    result = Resource.error(
                        IllegalArgumentException("articleListContent is empty")
                            .fillInStackTrace()
                    )
                }
                // Resumes with whether articleFlow accepted the resource, not with whether any
                // content was built.
                cont.resume(articleFlow.tryEmit(result))
            }
        }
    }

    /**
     * Adds a latest-news zone's articles newest first and inserts a date header whenever
     * relativeDate changes from the previous article. Resumes with null when the zone has no
     * article list. Example with dates A, A, B: header A, article, article, spacer, header B,
     * article. The spacer appears because the item before header B is a FRAPIArticle.
     */
    private suspend fun renderLatestNews(
        zone: Zone,
        articleListContent: MutableList<ArticleListContent>,
        articleTemplateMap: ConcurrentHashMap<Int, ArticleType>,
        frontpageMetadata: FrontpageMetadata
    ): Unit? = coroutineScope {
        suspendCoroutine<Unit?> { cont ->
            launch(Dispatchers.Default) {
                cont.resume(zone.frapiArticles?.sortedWith(FrapiArticleEpochComparator)?.let { articles ->

                    var previousDate: String? = null
                    articles.forEach { article ->
                        val articleDate = article.relativeDate
                        // previousDate starts null, so a first article whose relativeDate is also
                        // null gets no header; any other first article opens a group.
                        if (articleDate != previousDate) {
                            addExtraPaddingToFRAPIArticleAboveZone(
                                articleListContent,
                                articleTemplateMap,
                                frontpageMetadata
                            )

                            // Date headers use fixed header and font colors rather than the zone's
                            // own metadata.
                            addContentAndTemplate(
                                articleTemplateMap,
                                articleListContent,
                                HeaderArticleListContent(
                                    headerText = "$articleDate",
                                    zoneMetadata = ZoneMetadata(null, headerColor = "ffffff", null, headerFontColor = "000000", null),
                                    articleListContentLayoutType = ArticleType.LATEST_NEWS_BLOCK_HEADER
                                ),
                                ArticleType.LATEST_NEWS_BLOCK_HEADER
                            )
                        }
                        addContentAndTemplate(
                            articleTemplateMap,
                            articleListContent,
                            article,
                            ArticleType.LATEST_NEWS_FRAPI_ARTICLE
                        )
                        // Updated after every article so that consecutive articles with the same
                        // date share one header.
                        previousDate = articleDate
                    }
                })
            }
        }
    }

    /**
     * Keeps the index map aligned with the list: the key is the size before adding, which is the
     * index the new item takes. Example: with 4 items, the type is stored under 4 and the item
     * lands at index 4. Resumes with the result of add.
     */
    private suspend fun addContentAndTemplate(
        articleTemplateMap: ConcurrentHashMap<Int, ArticleType>,
        articleListContent: MutableList<ArticleListContent>,
        article: ArticleListContent,
        articleTemplateType: ArticleType
    ): Boolean = coroutineScope {
        suspendCoroutine<Boolean> { cont ->
            launch(Dispatchers.Default) {
                // Must run before add; reversing these two steps would shift every key by one.
                articleTemplateMap[articleListContent.size] = articleTemplateType
                cont.resume(articleListContent.add(article))
            }
        }
    }

    /**
     * This applies extra spacing to FRAPI articles in case the article is just above a zone.
     */
    private suspend fun addExtraPaddingToFRAPIArticleAboveZone(
        articleListContent: MutableList<ArticleListContent>,
        articleTemplateMap: ConcurrentHashMap<Int, ArticleType>,
        metadata: FrontpageMetadata
    ): Boolean = coroutineScope {
        suspendCoroutine<Boolean> { cont ->
            launch(Dispatchers.Default) {
                cont.resume(
                    if (articleListContent.isNotEmpty()) {
                        // Only a FRAPIArticle as the last item triggers a spacer; after a header,
                        // a spacer or a banner nothing is added. An empty list gives false, so the
                        // first zone never gets a leading spacer.
                        val lastAddedArticle = articleListContent[articleListContent.size - 1]
                        if (lastAddedArticle is FRAPIArticle) {
                            addContentAndTemplate(
                                articleTemplateMap,
                                articleListContent,
                                FrontpageListContent(metadata),
                                ArticleType.BLOCK_HEADER_EXTRA_SPACE
                            )
                            // Should it really return true on failure?
                        } else true
                    } else false
                )
            }
        }
    }

    /**
     * Appends a zone's banner ads as one item and stores BANNER_AD at its index. On an empty list
     * the ads are added through copyAds, otherwise through trimAdsSecond.
     */
    private suspend fun handleBannerAds(
        articleTemplateMap: ConcurrentHashMap<Int, ArticleType>,
        bannerAds: BannerAds,
        articleListContent: MutableList<ArticleListContent>
    ): Boolean = coroutineScope {
        suspendCoroutine<Boolean> { cont ->
            launch(Dispatchers.Default) {
                // Stored before the add, following the same index rule as addContentAndTemplate.
                articleTemplateMap[articleListContent.size] = ArticleType.BANNER_AD

                cont.resume(
                    if (articleListContent.size > 0) {
                        articleListContent.add(bannerAds.trimAdsSecond())
                    } else {
                        articleListContent.add(bannerAds.copyAds())
                    }
                )
            }
        }
    }

    private fun Zone.isFrontpageOnlyZone(resourceId: String): Boolean {
        // Zones are filtered only when the resolved template id is "frontpage". For any other value, no
        // zone is removed.
        val frontpageOnlyZones = when (ArticleListViewModel.resolveTemplateId(resourceId)) {
            "frontpage" -> {
                listOf("latest_news_zone", "content_marketing_zone")
            }
            else -> emptyList()
        }
        // The zone identifier must exactly match one of the listed names.
        return frontpageOnlyZones.contains(this.identifier)
    }

    /**
     * Orders latest-news articles newest first by swapping the arguments to compareValues.
     * Example: epochs 100 and 200 give compareValues(200, 100) > 0, so the 200 article sorts
     * first.
     */
    private object FrapiArticleEpochComparator : Comparator<FRAPIArticle> {
        override fun compare(o1: FRAPIArticle, o2: FRAPIArticle): Int = compareValues(o2.epoch, o1.epoch)
    }

    /**
     * Being a Function1, this companion object is passed directly to invokeOnCancellation as the
     * handler.
     */
    private companion object CrashLogHandler : Function1<Throwable?, Unit> {
        override fun invoke(throwable: Throwable?) {
            // A null cause logs nothing; any other throwable is sent to Crashlytics under the tag
            // shown.
            throwable?.let {
                JPLog.logThrowable(Firebase.crashlytics, "FRAPIArticleListDataGetter", it)
            }
        }
    }
}
