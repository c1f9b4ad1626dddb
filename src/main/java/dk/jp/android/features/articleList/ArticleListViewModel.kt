/*
 * Hilt view model for an article list screen that loads section content through
 * ArticleListDataGetter, starts repository syncs and fetches gift data from the BFF service. Each
 * suspend entry point launches its work in viewModelScope and hands the result back through
 * suspendCancellableCoroutine, logging any cancellation cause to Crashlytics. getContent records
 * the section it switches to in lastTemplateId, and refreshContent later resolves that id to
 * choose what to sync. firstLoad decides whether getContent prepares the data getter directly or
 * cancels the running load and starts again.
 */
package dk.jp.android.features.articleList

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import activityutils.extractSectionOrTemplateId
import activityutils.tagFor
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.articlelist2.ArticleListDataGetter
import app.model.AuthResult2
import app.network.bff.BFFService
import app.network.bff.Resource
import app.sync.BFFRepositoryContract
import app.sync.LoadStrategy
import app.sync.SyncStatus
import articlelist.ArticleListSection
import auth2.AuthManagerApi
import viewmodel.BaseViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.android.entities.bff.gift.GiftedContentCreated
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

@HiltViewModel
class ArticleListViewModel @Inject constructor(
    private val articleListDataGetter: ArticleListDataGetter,
    private val dataRepository: BFFRepositoryContract,
    authManager: AuthManagerApi,
    private val savedStateHandle: SavedStateHandle,
    val bffService: BFFService,
) : BaseViewModel(authManager) {

    private var refreshJob: Job? = null
    /**
     * Job of the load started by getContent, kept so that a later switch to another section can
     * cancel it before launching its own.
     */
    private var contentJob: Job? = null
    /**
     * Loading flag from the repository; refreshContent reads its current value and returns IGNORED
     * rather than starting a second sync while it is true.
     */
    private val refreshStateFlow = dataRepository.observeLoading()

    /**
     * Instance members are transient and will not survive backgrounding. Members which should are added to [savedStateHandle] instead.
     *
     * If data should be stored across reloads [savedStateHandle.saveable] can help with that.
     */

    private val firstLoad: AtomicBoolean = AtomicBoolean(true)
    /**
     * Set only by getContent's section-switch branch, so it stays null until that branch runs, and
     * null resolves to "frontpage".
     */
    private val lastTemplateId = AtomicReference<String?>(null)

    companion object {
        // Uses the extracted id whenever the extension returns non-null; otherwise ids starting or
        // ending with "latestnews" in any letter case give "latestNews", and anything else, null
        // included, gives "frontpage". For example, if extraction yields null for "LatestNews",
        // the result is "latestNews".
        fun resolveTemplateId(templateId: String?): String {
            var fixedTemplateId = templateId?.extractSectionOrTemplateId()
            val latestNews = templateId?.startsWith("latestnews", true) == true ||
                    templateId?.endsWith("latestnews", true) == true
            if (fixedTemplateId == null) {
                fixedTemplateId = if (latestNews) {
                    "latestNews"
                } else {
                    "frontpage"
                }
            }
            return fixedTemplateId
        }

        // True both for ids that resolve to "frontpage" directly and for null or unmatched ids
        // that fall back to it.
        fun isFrontpage(templateId: String?): Boolean {
            return resolveTemplateId(templateId) == "frontpage"
        }
    }

    fun getRefreshStateFlow(): StateFlow<Boolean> = refreshStateFlow
    /**
     * The stored value is returned as T without a type check, so the caller must ask for the type
     * that was saved under the key.
     */
    fun <T> getSavedValue(key: String): T? = savedStateHandle[key]

    /**
     * Returns IGNORED while the repository is already loading, otherwise the status from
     * syncFrontpage for the resolved template id.
     */
    suspend fun refreshContent(loadStrategy: LoadStrategy): SyncStatus {
        return coroutineScope {
            suspendCancellableCoroutine { continuation ->
                viewModelScope.launch(Dispatchers.IO) {
                    val status: SyncStatus = if (refreshStateFlow.value) {
                        //Already loading some data.
                        SyncStatus.IGNORED
                    } else {
                        JPLog.logDebug("SYNC_DEBUG_LOG", "refreshContent($loadStrategy) initiating.")
                        // The token refresh is fire-and-forget: the sync below does not wait for
                        // it, and it is skipped when offline or when the strategy is OFFLINE.
                        if (NetworkConnectivityMonitor.isConnected() && loadStrategy != LoadStrategy.OFFLINE) {
                            //separate scope, so it is not cancelled together with viewModelScope.
                            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.IO) {
                                authManager.refresh()
                            }
                        }
                        // Before any section switch, lastTemplateId is null, so this syncs
                        // "frontpage".
                        val templateId = resolveTemplateId(lastTemplateId.get())
                        JPLog.logDebug(
                            "SYNC_DEBUG_LOG",
                            "refreshContent($loadStrategy) before syncData($loadStrategy, $templateId).",
                        )
                        dataRepository.syncFrontpage(loadStrategy, templateId)
                    }

                    JPLog.logDebug("SYNC_DEBUG_LOG", "refreshContent($loadStrategy) result: $status.")
                    continuation.resume(status)
                }
                // Logs only when cancellation carries a cause; a plain cancellation without a
                // throwable is not reported.
                continuation.invokeOnCancellation {
                    it?.apply {
                        JPLog.logThrowable(Firebase.crashlytics, this@ArticleListViewModel.tagFor(), this)
                    }
                }
            }
        }
    }

    /**
     * Stores in the saved state whether article data is present.
     */
    fun updatePossibleMissingData() {
        // Stores false whenever the current resource has no data, whatever its state.
        savedStateHandle["POSSIBLE_MISSING_DATA"] = getArticleFlow().value.data != null
    }


    fun getArticleFlow(): StateFlow<Resource<ArticleListSection>> =
        articleListDataGetter.getArticleFlow()

    /**
     * A first call flips firstLoad to false, prepares the getter and sets firstLoad back to true
     * when done, so once a load has finished the next call prepares again. The switch branch is
     * reached only while a prepare is in progress. With forceRefresh or a different id it cancels
     * that load, stores the id and re-enters getContent. Otherwise it returns at once.
     */
    suspend fun getContent(templateId: String? = null, forceRefresh: Boolean = false) {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                when {
                    firstLoad.getAndSet(false) -> {
                        contentJob = viewModelScope.launch(Dispatchers.Default) {
                            articleListDataGetter.prepare(templateId)
                            //next call loads again.
                            firstLoad.set(true)
                            continuation.resume(Unit)
                        }
                    }
                    //Keep old content if we have the same section, otherwise load content for new section.
                    forceRefresh || lastTemplateId.get() != templateId -> {
                        //clean up old call.
                        contentJob?.cancel()
                        // The restart runs in a new job so contentJob can again be cancelled by a
                        // later switch.
                        contentJob = viewModelScope.launch(Dispatchers.Default) {
                            refreshJob?.cancel()
                            firstLoad.set(true)
                            lastTemplateId.set(templateId)
                            // firstLoad was just reset to true, so this call takes the prepare
                            // branch and suspends until prepare finishes; forceRefresh falls back
                            // to false here.
                            getContent(templateId = templateId)
                            continuation.resume(Unit)
                        }
                    }
                    else -> {
                        continuation.resume(Unit)
                    }
                }
                continuation.invokeOnCancellation {
                    it?.apply {
                        JPLog.logThrowable(Firebase.crashlytics, this@ArticleListViewModel.tagFor(), this)
                    }
                }
            }
        }
    }

    /**
     * Returns MISSING_INTERNET_CONNECTION with null when offline, UNAUTHORIZED with null when
     * fetchUserData returns null, and otherwise the service's own pair.
     */
    suspend fun getGiftStatistics(): Pair<AuthResult2?, GiftStatistics?> {
        return coroutineScope {
            suspendCancellableCoroutine { continuation ->
                viewModelScope.launch(Dispatchers.IO) {
                    val result: Pair<AuthResult2?, GiftStatistics?> = if (!NetworkConnectivityMonitor.isConnected()) {
                        AuthResult2.MISSING_INTERNET_CONNECTION to null
                    } else {
                        // Without user data (no signed-in user) the service is not called.
                        val userData = authManager.fetchUserData()
                        if (userData == null) AuthResult2.UNAUTHORIZED to null else bffService.fetchGiftStatistics(userData)
                    }
                    continuation.resume(result)
                }
                continuation.invokeOnCancellation {
                    it?.apply {
                        JPLog.logThrowable(Firebase.crashlytics, this@ArticleListViewModel.tagFor(), this)
                    }
                }
            }
        }
    }

    /**
     * Follows the same offline and missing-user checks as getGiftStatistics, passing giftId
     * through to the service only when user data exists.
     */
    suspend fun getGiftedContentCreated(giftId: Int): Pair<AuthResult2?, GiftedContentCreated?> {
        return coroutineScope {
            suspendCancellableCoroutine { continuation ->
                viewModelScope.launch(Dispatchers.IO) {
                    val result: Pair<AuthResult2?, GiftedContentCreated?> = if (!NetworkConnectivityMonitor.isConnected()) {
                        AuthResult2.MISSING_INTERNET_CONNECTION to null
                    } else {
                        val userData = authManager.fetchUserData()
                        if (userData == null) AuthResult2.UNAUTHORIZED to null else bffService.fetchGiftedContentCreated(userData, giftId)
                    }
                    continuation.resume(result)
                }
                continuation.invokeOnCancellation {
                    it?.apply {
                        JPLog.logThrowable(Firebase.crashlytics, this@ArticleListViewModel.tagFor(), this)
                    }
                }
            }
        }
    }

    fun hasGiftAccess(): Boolean {
        // Reads the flow's current value once, so the result reflects access data as of this call
        // and does not wait for later updates.
        return authManager.getUserAccessDataFlow().value.hasGiftAccess
    }
}
