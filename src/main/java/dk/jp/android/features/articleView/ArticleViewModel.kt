/*
 * Loads one article through the repository and publishes its loading and result states on a
 * StateFlow for the screen. It also passes login and access-rights refresh through to the auth
 * manager. setArticleDataWithSyncMethod is the entry point: it records the id, emits LOADING and
 * then the first result. For offline strategies it also starts a background online fetch that may
 * replace the shown article later. The properties below are derived from articleId and from the
 * repository's template flow.
 */
package dk.jp.android.features.articleView

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import activityutils.LoadState
import activityutils.SnowplowTracker
import activityutils.extractContentArticleId
import activityutils.tagFor
import androidx.lifecycle.viewModelScope
import auth2.ActivityFunctions
import auth2.AuthManagerApi
import viewmodel.BaseViewModel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.common.JPLog
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.supervisorScope
import app.sync.BFFRepositoryContract
import app.sync.LoadStrategy

@HiltViewModel
class ArticleViewModel @Inject constructor(
    authManager: AuthManagerApi,
    private val dataRepository: BFFRepositoryContract,
) : BaseViewModel(authManager) {

    var articleId: String? = null
    var entryPoint: SnowplowTracker.EntryPoint? = null
    /**
     * Starts in LOADING, so collectors see a loading state before any article is requested.
     */
    private val _uiState = MutableStateFlow(ArticleViewModelResult(LoadState.LOADING))
    val uiState: StateFlow<ArticleViewModelResult>
        get() = _uiState

    // Online results arriving later than this are handed to onSync instead of being shown directly
    private val staleThreshold = 2.seconds

    /**
     * Null until articleId has been set by a load; otherwise it is derived from articleId by
     * extractContentArticleId.
     */
    val contentArticleId: String?
        get() = articleId?.let {
            it.extractContentArticleId()
        }

    val articleTemplate: ArticleTemplate?
        get() = dataRepository.observeArticleTemplate().value

    fun hasArticle(): Boolean {
        return uiState.value.article != null
    }

    fun refreshAccessRights() {
        // Runs in viewModelScope, so the refresh is cancelled when the view model is cleared.
        viewModelScope.launch(Dispatchers.Default) {
            supervisorScope {
                authManager.refresh()
            }
        }
    }

    fun requestLogin(neededActivityFunctionsReference: WeakReference<ActivityFunctions>) {
        // Only a weak reference to the activity functions is passed, so the view model does not
        // keep them alive.
        viewModelScope.launch(Dispatchers.Main) {
            authManager.login(neededActivityFunctionsReference = neededActivityFunctionsReference)
        }
    }

    suspend fun setArticleDataWithSyncMethod(
        articleId: String,
        entryPoint: SnowplowTracker.EntryPoint? = null,
        loadStrategy: LoadStrategy = LoadStrategy.OFFLINE_WITH_FALLBACK,
        syncLoad: Boolean = true,
        onSync: suspend (() -> Unit) -> Unit = {},
    ) {
        coroutineScope {
            // Holds the caller until continuation.resume runs after the first result is emitted.
            // The caller therefore continues without waiting for the background online sync.
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    this@ArticleViewModel.articleId = articleId

                    if (loadStrategy == LoadStrategy.OFFLINE || loadStrategy == LoadStrategy.OFFLINE_WITH_FALLBACK) {
                        _uiState.emit(ArticleViewModelResult(LoadState.LOADING))
                        var article = dataRepository.getArticle(articleId, loadStrategy)
                        _uiState.emit(ArticleViewModelResult.create(article, syncLoad))

                        // We don't need to wait for the result from the ONLINE, to continue after the offline
                        viewModelScope.launch(Dispatchers.IO) {
                            val mark = TimeSource.Monotonic.markNow()
                            val syncedArticle = dataRepository.getArticle(articleId, LoadStrategy.ONLINE)
                            val elapsed = mark.elapsedNow()

                            // The online result is used only if it is non-null and either no
                            // article is shown yet (the null-safe call yields null, not false) or
                            // hasArticleBeenUpdated reports a change for its lastModified.
                            if (syncedArticle != null && _uiState.value.article?.hasArticleBeenUpdated(
                                    syncedArticle.lastModified
                                ) != false
                            ) {
                                // For example, an online reply after 1.5 s is shown at once. A
                                // reply after 3 s is handed to onSync as a callback; with the
                                // default onSync it is never shown.
                                if (elapsed <= staleThreshold) {
                                    _uiState.emit(ArticleViewModelResult.create(syncedArticle, false))
                                } else {
                                    onSync {
                                        // tryEmit is used because the callback is not suspending;
                                        // a MutableStateFlow accepts it without suspending.
                                        _uiState.tryEmit(
                                            ArticleViewModelResult.create(syncedArticle, false)
                                        )
                                    }
                                }
                            }
                        }

                        // entryPoint is set only after the first result has been emitted.
                        this@ArticleViewModel.entryPoint = entryPoint
                        continuation.resume(Unit)

                    } else {
                        // Any other strategy loads once, with no background online refresh.
                        _uiState.emit(ArticleViewModelResult(LoadState.LOADING))
                        var article = dataRepository.getArticle(articleId, loadStrategy)
                        _uiState.emit(ArticleViewModelResult.create(article, syncLoad))
                        this@ArticleViewModel.entryPoint = entryPoint
                        continuation.resume(Unit)
                    }
                }
                // The cause is logged to Crashlytics only when the cancellation carries a
                // throwable.
                continuation.invokeOnCancellation { exception ->
                    if (exception != null) {
                        JPLog.logThrowable(
                            Firebase.crashlytics,
                            this@ArticleViewModel.tagFor(),
                            exception
                        )
                    }
                }
            }
        }

    }
}
