package app.network.bff

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.android.entities.bff.gift.GiftedContentCreated
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.capi.searchResults.SearchResults
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.android.features.roomStorage.JPRoomDatabase
import app.auth.FirebaseAuthHelper
import app.cache.ArticleEntity
import app.cache.ArticleLastModifiedEntity
import app.model.AuthResult2
import app.sync.LoadStrategy
import auth2.ApplicationFunctions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import readinglist.ToggleResult
import app.cache.dao.ExpirableDao
import api.ApiResponse

/**
 * Each public call runs inside coroutineScope, so any work it launches finishes or is cancelled
 * before the call returns. The helpers receive this service so they can reach its serializer, auth
 * helper, device functions, database and Crashlytics.
 */
class BFFService(
	private val serializer: ApiResponse,
	private val firebaseAuthHelper: FirebaseAuthHelper,
	private val deviceInformationInterface: ApplicationFunctions,
	private val database: JPRoomDatabase
) {
	private val tag: String = BFFService::class.java.simpleName

	// Stays null when Crashlytics can't be obtained
	private val crashlytics: FirebaseCrashlytics? = try {
		Firebase.crashlytics
	} catch (e: Exception) {
		null
	}

	/**
	 * The database argument is passed on, not the constructor's database, so the two may differ.
	 */
	suspend fun getMenuFromRoom(database: JPRoomDatabase): FetchResult<Menu> =
		coroutineScope {
			RoomMenuCoroutine(database, this@BFFService)
		}

	/**
	 * Defaults to ONLINE_WITH_FALLBACK, unlike fetchServicePage, which defaults to
	 * OFFLINE_WITH_FALLBACK.
	 */
	suspend fun fetchReadingList(accessManagementRequestBody: RequestBody, offset: Int, syncMethod: LoadStrategy = LoadStrategy.ONLINE_WITH_FALLBACK): FetchResult<ReadingListWithOffset> =
		coroutineScope {
			ReadingListLoader(syncMethod, this@BFFService, accessManagementRequestBody, offset)
		}

	suspend fun getReadingListFromRoom(database: JPRoomDatabase): FetchResult<ReadingListWithOffset> =
		coroutineScope {
			RoomReadingListLoader(database, this@BFFService)
		}

	suspend fun fetchServicePage(servicePageId: String, syncMethod: LoadStrategy = LoadStrategy.OFFLINE_WITH_FALLBACK): FetchResult<ServicePage> =
		coroutineScope {
			ServicePageCoroutine(servicePageId, syncMethod, this@BFFService)
		}

	suspend fun getServicePageFromRoom(servicePageId: String): FetchResult<ServicePage> =
		coroutineScope {
			// The caller stays suspended until the IO worker resumes cont. The worker must resume
			// it exactly once: never resuming hangs the caller, and resuming twice throws
			// IllegalStateException. The launched job is a child of this scope, so cancelling the
			// caller also cancels it.
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					RoomServicePageCoroutine(this@BFFService, servicePageId, cont)
				}
				// This runs only when the caller is cancelled before cont is resumed. It runs
				// synchronously on the cancelling thread, so it should stay short.
				cont.invokeOnCancellation {
					RoomErrorLogHandler(this@BFFService)
				}
			}
		}

	suspend fun getServicePagesFromRoom(servicePageIds: Set<String>): FetchResult<Map<String, ServicePage>> =
		coroutineScope {
			// Same resume-once rule as getServicePageFromRoom; the result map is keyed by service
			// page id.
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					ServicePagesRoomLoader(this@BFFService, servicePageIds, cont)
				}
				cont.invokeOnCancellation {
					ServicePagesRoomErrorLogger(this@BFFService)
				}
			}
		}

	suspend fun insertArticleTemplateInRoom(template: ArticleTemplate) =
		coroutineScope {
			// The explicit Unit type is needed because nothing else fixes the continuation's type
			// here.
			suspendCancellableCoroutine<Unit> { cont ->
				launch(Dispatchers.IO) {
					InsertArticleTemplateLoader(this@BFFService, template, cont)
				}
				cont.invokeOnCancellation {
					InsertArticleTemplateErrorLogger(this@BFFService)
				}
			}
		}

	/**
	 * This is a member extension, so callers need a BFFService receiver in scope, for example
	 * with(service) { articles.insertArticlesInRoom() }.
	 */
	suspend fun Map<String, Article>.insertArticlesInRoom(): Unit =
		coroutineScope {
			InsertArticlesRoomCoroutine(this@insertArticlesInRoom, this@BFFService)
		}

	suspend fun Map<String, Frontpage>.insertFrontpagesInRoom(): Unit =
		coroutineScope {
			InsertFrontpageMap(this@insertFrontpagesInRoom, this@BFFService)
		}

	suspend fun setArticleInReadingList(articleId: String, isInReadingList: Boolean): Unit =
		coroutineScope {
			InsertIsArticleInReadingListCoroutine(articleId, isInReadingList, this@BFFService)
		}

	suspend fun insertJobAdsInRoom(jobAds: List<JobAd>) =
		coroutineScope {
			suspendCancellableCoroutine<Unit> { cont ->
				launch(Dispatchers.IO) {
					InsertJobAdsContinuation(
						this@BFFService,
						jobAds,
						cont
					)
				}
				cont.invokeOnCancellation { InsertJobAdsErrorHandler(this@BFFService) }
			}
		}

	suspend fun insertMenuInRoom(menu: Menu) =
		coroutineScope {
			suspendCancellableCoroutine<Unit> { cont ->
				launch(Dispatchers.IO) {
					InsertMenuContinuation(this@BFFService, menu, cont)
				}
				cont.invokeOnCancellation { InsertMenuErrorHandler(this@BFFService) }
			}
		}

	suspend fun insertReadingListInRoom(offset: ReadingListWithOffset) =
		coroutineScope {
			suspendCancellableCoroutine<Unit> { cont ->
				launch(Dispatchers.IO) {
					InsertReadingListInRoomContinuation(this@BFFService, offset, cont)
				}
				cont.invokeOnCancellation { InsertReadingListErrorHandler(this@BFFService) }
			}
		}

	suspend fun insertServicePagesInRoom(servicePage: ServicePage, servicePageId: String) =
		coroutineScope {
			suspendCancellableCoroutine<Unit> { cont ->
				launch(Dispatchers.IO) {
					InsertServicePagesInRoomContinuation(
						this@BFFService,
						servicePage,
						cont,
						servicePageId
					)
				}
				cont.invokeOnCancellation { InsertServicePagesErrorHandler(this@BFFService) }
			}
		}

	suspend fun fetchArticleAccess(accessManagementRequestBody: RequestBody, articleId: Int, syncMethod: LoadStrategy = LoadStrategy.ONLINE_WITH_FALLBACK): ToggleResult = coroutineScope {
		IsArticleInReadingList(
			syncMethod, this@BFFService, articleId, accessManagementRequestBody
		)
	}

	suspend fun isInReadingList(articleId: String, database: JPRoomDatabase): Boolean =
		coroutineScope {
			ReadingListCheckContinuation(database, articleId, this@BFFService)
		}

	suspend fun setArticleAccess(accessManagementRequestBody: RequestBody, articleId: Int): ToggleResult =
		coroutineScope {
			RemoveFromReadingListBody(articleId, this@BFFService, accessManagementRequestBody)
		}

	/**
	 * The cache is bypassed unless useCache is true.
	 */
	suspend fun resultsForSearchQuery(query: String, useCache: Boolean = false): FetchResult<SearchResults> =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					ResultsForSearchQueryLambda(this@BFFService, cont, useCache, query)
				}
				cont.invokeOnCancellation { SearchQueryErrorLogger(this@BFFService) }
			}
		}

	suspend fun sendArticleAccess(accessManagementRequestBody: RequestBody, articleId: Int): ToggleResult = coroutineScope {
		AddArticleToReadingList(articleId, this@BFFService, accessManagementRequestBody)
	}

	/**
	 * requestMethod has already passed its own check, so a GET here never carries a body.
	 */
	suspend fun callFromHttpUrl(
		url: HttpUrl,
		requestBuilder: Request.Builder,
		requestMethod: RequestMethod
	): FetchResult<ResponseData> = coroutineScope {
		suspendCancellableCoroutine { cont ->
			launch(Dispatchers.IO) {
				HttpUrlCallCoroutine(this@BFFService, cont, requestBuilder, url, requestMethod)
			}
			cont.invokeOnCancellation {
				HttpUrlCallErrorHandler(this@BFFService)
			}
		}
	}

	suspend fun clearReadingList(body: RequestBody): ToggleResult =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					ClearReadingListCoroutine(this@BFFService, body, cont)
				}
				cont.invokeOnCancellation {
					ClearReadingListErrorHandler(this@BFFService)
				}
			}
		}

	suspend fun deleteExpired(): JPRoomDatabase =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					DeleteExpiredContinuation(this@BFFService, cont)
				}
				cont.invokeOnCancellation {
					DeleteExpiredErrorHandler(this@BFFService)
				}
			}
		}

	/**
	 * When now is omitted, the current time in epoch milliseconds is read at each call. Pass one
	 * value to apply the same cutoff across several DAOs.
	 */
	suspend fun deleteExpiredBefore(deleteExpiredDao: ExpirableDao, now: Long = System.currentTimeMillis()) {
		coroutineScope {
			DeleteEntriesSuspendLambda(deleteExpiredDao, now, this@BFFService)
		}
	}

	suspend fun getArticleEntitiesFromRoom(articleIds: Set<String>): FetchResult<Map<String, ArticleEntity>> =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					ArticleEntitiesContinuation(this@BFFService, articleIds, cont)
				}
				cont.invokeOnCancellation {
					GetArticleEntitiesErrorHandler(this@BFFService)
				}
			}
		}

	suspend fun getArticleLastModifiedEntitiesFromRoom(articleIds: Set<String>): FetchResult<Map<String, ArticleLastModifiedEntity>> =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					GetArticleLastModifiedEntitiesContinuation(
						this@BFFService,
						articleIds,
						cont
					)
				}
				cont.invokeOnCancellation {
					GetArticleLastModifiedEntitiesErrorHandler(this@BFFService)
				}
			}
		}

	suspend fun fetchArticles(
		articleIds: Set<String>,
		syncMethod: LoadStrategy
	): FetchResult<Map<String, Article>> =
		coroutineScope {
			ArticleMapContinuation(articleIds, syncMethod, this@BFFService)
		}

	suspend fun fetchArticleTemplate(syncMethod: LoadStrategy): FetchResult<ArticleTemplate> =
		coroutineScope {
			GetArticleTemplateBody(syncMethod, this@BFFService)
		}

	suspend fun getArticleTemplateFromRoom(database: JPRoomDatabase): FetchResult<ArticleTemplate> =
		coroutineScope {
			ArticleTemplateFromRoomCoroutine(database, this@BFFService)
		}

	suspend fun getArticlesFromRoom(articleIds: Set<String>): FetchResult<Map<String, Article>> =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					ArticlesFromRoomContinuation(this@BFFService, articleIds, cont)
				}
				cont.invokeOnCancellation {
					RoomArticlesErrorLogger(this@BFFService)
				}
			}
		}

	/**
	 * May return null; see the crashlytics field.
	 */
	fun getCrashlytics() = crashlytics

	suspend fun fetchFrontpageMap(
		menu: Menu,
		syncMethod: LoadStrategy
	): FetchResult<Map<String, Frontpage>> =
		coroutineScope {
			GetFrontpageMapCoroutine(menu, syncMethod, this@BFFService)
		}

	suspend fun getFrontpageMapFromRoom(articleIds: Set<String>): FetchResult<Map<String, Frontpage>> =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					FrontpageMapContinuation(this@BFFService, articleIds, cont)
				}
				cont.invokeOnCancellation {
					LogFrontpageRoomError(this@BFFService)
				}
			}
		}

	suspend fun fetchGiftStatistics(accessManagementRequestBody: RequestBody): Pair<AuthResult2, GiftStatistics> =
		coroutineScope {
			GetGiftStatisticsSuspend(accessManagementRequestBody, this@BFFService)
		}

	suspend fun fetchGiftedContentCreated(
		accessManagementRequestBody: RequestBody,
		articleId: Int
	): Pair<AuthResult2, GiftedContentCreated> =
		coroutineScope {
			GetGiftedContentCreatedSuspend(accessManagementRequestBody, articleId, this@BFFService)
		}

	suspend fun fetchJobAds(syncMethod: LoadStrategy): FetchResult<List<JobAd>> =
		coroutineScope {
			JobAdsCoroutine(syncMethod, this@BFFService)
		}

	suspend fun getJobAdsFromRoom(database: JPRoomDatabase): FetchResult<List<JobAd>> =
		coroutineScope {
			RoomJobAdsCoroutine(database, this@BFFService)
		}

	suspend fun fetchMenu(syncMethod: LoadStrategy): FetchResult<Menu> {
		return coroutineScope {
			GetMenuCoroutine(syncMethod, this@BFFService)
		}
	}

	/**
	 * Both fields may be null, so callers must check each before using it.
	 */
	data class ResponseData(val responseCode: Int?, val responseBody: String?)

	enum class HttpMethod2 { DELETE, GET, POST, PUT }

	/**
	 * The check runs on every construction, including copy(), so copy(method = GET) on a value
	 * with a body also throws.
	 */
	data class RequestMethod(val method: HttpMethod2, val body: RequestBody?) {
		init {
			if (method == HttpMethod2.GET && body != null) {
				// A GET with a body is rejected as soon as the value is built. DELETE, POST and
				// PUT accept either a body or null.
				throw IllegalArgumentException("There can be no body in get requests.").fillInStackTrace()
			}
		}
	}
}
