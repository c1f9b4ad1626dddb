/*
 * Lists what screens can ask of the data repository. Loading state and the article template are
 * exposed as StateFlows, menu listeners are registered through weak references, and articles are
 * cached in a concurrent map. Articles, templates, service pages, job ads and front pages are
 * fetched through suspend calls, some of them with a LoadStrategy that chooses the source.
 */
package app.sync

import app.network.bff.SyncResource
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.android.entities.jobAds.JobAd
import kotlinx.coroutines.flow.StateFlow
import listeners.MenuChangedListener
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

/**
 * What the screens ask of the data repository (BFF or Firestore flavour).
 */
interface BFFRepositoryContract {
    /**
     * A StateFlow hands its current value to each new collector.
     */
    fun observeLoading(): StateFlow<Boolean>
    /**
     * Because of the WeakReference, registering a listener does not on its own keep it from being
     * garbage-collected.
     */
    fun registerListener(menuChangedListenerReference: WeakReference<MenuChangedListener?>)
    /**
     * A concurrent map, so the cache can be read and written from several threads at once.
     */
    fun getArticleCache(): ConcurrentHashMap<String, Article>
    fun observeArticleTemplate(): StateFlow<ArticleTemplate?>
    suspend fun getJobAds(): Set<JobAd>
    /**
     * Returns null when no article is found.
     */
    suspend fun getArticle(id: String, method: LoadStrategy): Article?
    suspend fun getArticlesByIds(ids: Set<Int>, method: LoadStrategy): List<FRAPIArticle>
    suspend fun getArticleListTemplate(id: String): ArticleListTemplate?
    suspend fun getServicePage(id: String): ServicePage?
    suspend fun syncFrontpage(method: LoadStrategy, currentFrontpageId: String): SyncStatus
    suspend fun getFrontpage(id: String): SyncResource<Frontpage>
}
