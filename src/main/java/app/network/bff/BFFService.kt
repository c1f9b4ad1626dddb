/*
 * Loads the app's content (articles, menus, frontpages, service pages, the article template, the
 * reading list, gift data and job ads) from the backend over HTTP or from the Room database, and
 * writes fetched data back into Room. The LoadStrategy decides the source: the fallback strategies
 * call the same method again with a concrete ONLINE or OFFLINE strategy and then pick or merge the
 * results. Most methods wrap their work the same way: coroutineScope, then
 * suspendCancellableCoroutine, then a job on an IO dispatcher that resumes the continuation, with
 * cancellation causes logged. HTTP results pass through callFromHttpUrl and the generic
 * getObjectOrNullFromHttpUrl, which decodes with the Json taken from apiResponse and stamps a save
 * time; success callbacks then persist the data. The state shared across these calls is
 * apiResponse, database, crashlytics and tag.
 */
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
import serialization.ApiResponse
import activityutils.extractServiceUrlId
import activityutils.resolveArticleIdOrFallback
import app.cache.ReadingListEntity
import app.sync.SyncStatus
import app.network.bff.GetFrontpageMapWorker.Companion.addFrontpageIds
import dk.jp.android.entities.WhenSavedFromBFFInterface
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.stateIn
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import serialization.ApiSuccess
import serialization.CacheFailure

/**
 * The helper objects built below receive this instance as a constructor argument. They use it to
 * reach apiResponse, database, crashlytics, tag and the methods here.
 */
class BFFService(
	val apiResponse: ApiResponse,
	private val firebaseAuthHelper: FirebaseAuthHelper,
	private val appFunctions: ApplicationFunctions,
	val database: JPRoomDatabase
) {
	/**
	 * This is the log tag for every JPLog call in this class, and it is also passed to deserialize
	 * and the reading list decoder.
	 */
	val tag: String = BFFService::class.java.simpleName

	// Stays null when Crashlytics can't be obtained
	val crashlytics: FirebaseCrashlytics? = try {
		Firebase.crashlytics
	} catch (e: Exception) {
		// Any exception from Firebase lands here. Later code therefore calls
		// crashlytics?.setCustomKey and passes the possibly null instance into JPLog.
		null
	}

	/**
	 * From here down to fetchMenu, the methods are thin wrappers that hand this instance to a
	 * helper. Their coroutineScope does not return until every coroutine launched in it has
	 * completed, including jobs that a helper starts with the scope it is given.
	 */
	suspend fun getMenuFromRoom(database: JPRoomDatabase): FetchResult<Menu> =
		coroutineScope {
			getMenuFromRoomCoroutine(database, this@BFFService)
		}

	/**
	 * This public overload defaults to ONLINE_WITH_FALLBACK and uses the same ReadingListLoader as
	 * getReadingList. It is told apart from the private fetchReadingList(request, offset, scope)
	 * overload by its parameter types.
	 */
	suspend fun fetchReadingList(accessManagementRequestBody: RequestBody, offset: Int, syncMethod: LoadStrategy = LoadStrategy.ONLINE_WITH_FALLBACK): FetchResult<ReadingListWithOffset> =
		coroutineScope {
			ReadingListLoader(syncMethod, this@BFFService, accessManagementRequestBody, offset).invoke(this)
		}

	suspend fun fetchServicePage(servicePageId: String, syncMethod: LoadStrategy = LoadStrategy.OFFLINE_WITH_FALLBACK): FetchResult<ServicePage> =
		coroutineScope {
			getServicePage(servicePageId, syncMethod)
		}

	suspend fun getServicePagesFromRoom(servicePageIds: Set<String>): FetchResult<Map<String, ServicePage>> =
		coroutineScope {
			// The caller stays suspended until ServicePagesRoomLoader resumes cont. The work runs
			// on an IO job that is a child of this coroutineScope, so cancelling the caller
			// cancels that job too and triggers the handler below.
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					ServicePagesRoomLoader(this@BFFService, servicePageIds, cont).run()
				}
				// This runs when the continuation is cancelled. Resuming after cancellation has no
				// effect on the caller.
				cont.invokeOnCancellation { ServicePagesRoomErrorLogger(this@BFFService)(it) }
			}
		}

	suspend fun insertArticleTemplateInRoom(template: ArticleTemplate) =
		coroutineScope {
			suspendCancellableCoroutine<Unit> { cont ->
				launch(Dispatchers.IO) {
					InsertArticleTemplateLoader(this@BFFService, template, cont).run()
				}
				cont.invokeOnCancellation { InsertArticleTemplateErrorLogger(this@BFFService)(it) }
			}
		}

	/**
	 * insertArticlesInRoom is a member extension, so it can only be called where a BFFService is
	 * the dispatch receiver, for example inside this class as map.insertArticlesInRoom().
	 */
	suspend fun Map<String, Article>.insertArticlesInRoom(): Unit =
		coroutineScope {
			InsertArticlesRoomCoroutine(this@insertArticlesInRoom, this@BFFService).run()
		}

	suspend fun Map<String, Frontpage>.insertFrontpagesInRoom(): Unit =
		coroutineScope {
			InsertFrontpageMap(this@insertFrontpagesInRoom, this@BFFService).invoke(this)
		}

	/**
	 * isArticleInReadingList calls this to copy the server's true or false answer into the local
	 * store.
	 */
	suspend fun setArticleInReadingList(articleId: String, isInReadingList: Boolean): Unit =
		coroutineScope {
			InsertIsArticleInReadingListCoroutine(articleId, isInReadingList, this@BFFService).invoke()
		}

	suspend fun insertJobAdsInRoom(jobAds: List<JobAd>) =
		coroutineScope {
			suspendCancellableCoroutine<Unit> { cont ->
				launch(Dispatchers.IO) {
					InsertJobAdsContinuation(
						this@BFFService,
						jobAds,
						cont
					).invokeSuspend()
				}
				cont.invokeOnCancellation { InsertJobAdsErrorHandler(this@BFFService)(it) }
			}
		}

	suspend fun insertMenuInRoom(menu: Menu) =
		coroutineScope {
			suspendCancellableCoroutine<Unit> { cont ->
				launch(Dispatchers.IO) {
					InsertMenuContinuation(this@BFFService, menu, cont).invokeSuspend()
				}
				cont.invokeOnCancellation { InsertMenuErrorHandler(this@BFFService)(it) }
			}
		}

	suspend fun insertReadingListInRoom(offset: ReadingListWithOffset) =
		coroutineScope {
			suspendCancellableCoroutine<Unit> { cont ->
				launch(Dispatchers.IO) {
					InsertReadingListInRoomContinuation(this@BFFService, offset, cont).invokeSuspend()
				}
				cont.invokeOnCancellation { LogErrorHandler(this@BFFService)(it) }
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
					).invokeSuspend()
				}
				cont.invokeOnCancellation { LogErrorHandler(this@BFFService)(it) }
			}
		}

	/**
	 * The articleId is passed through as isArticleInReadingList's articleUrl parameter. That
	 * method re-enters this wrapper with a concrete strategy for its fallbacks.
	 */
	suspend fun fetchArticleAccess(accessManagementRequestBody: RequestBody, articleId: Int, syncMethod: LoadStrategy = LoadStrategy.ONLINE_WITH_FALLBACK): ToggleResult = coroutineScope {
		isArticleInReadingList(
			syncMethod, articleId, accessManagementRequestBody
		)
	}

	/**
	 * The result can be null. isArticleInReadingList treats null as FAILED.
	 */
	suspend fun isInReadingList(articleId: String, database: JPRoomDatabase): Boolean? =
		coroutineScope {
			ReadingListCheckContinuation(database, articleId, this@BFFService).invoke(this)
		}

	/**
	 * This sends a DELETE through removeArticleFromReadingList. The outcome is REMOVED,
	 * UNAUTHORIZED or FAILED.
	 */
	suspend fun setArticleAccess(accessManagementRequestBody: RequestBody, articleId: Int): ToggleResult =
		coroutineScope {
			removeArticleFromReadingList(articleId, accessManagementRequestBody)
		}

	/**
	 * useCache defaults to false, and the flag is handed unchanged to ResultsForSearchQueryLambda.
	 */
	suspend fun searchArticles(query: String, useCache: Boolean = false): FetchResult<SearchResults> =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					ResultsForSearchQueryLambda(this@BFFService, cont, useCache, query).invoke(this)
				}
				cont.invokeOnCancellation { SearchQueryErrorLogger(this@BFFService)(it) }
			}
		}

	suspend fun sendArticleAccess(accessManagementRequestBody: RequestBody, articleId: Int): ToggleResult = coroutineScope {
		AddArticleToReadingList(articleId, this@BFFService, accessManagementRequestBody).invoke(this)
	}

	/**
	 * This is the common HTTP entry used by the reading list, article template and generic
	 * decoding paths. The request method and its optional body travel together in RequestMethod,
	 * and the result carries a ResponseData holding the code and body.
	 */
	suspend fun callFromHttpUrl(
		url: HttpUrl?,
		requestBuilder: Request.Builder,
		requestMethod: RequestMethod
	): FetchResult<ResponseData> = coroutineScope {
		suspendCancellableCoroutine { cont ->
			launch(Dispatchers.IO) {
				HttpUrlCallCoroutine(this@BFFService, cont, requestBuilder, url, requestMethod).invoke(this)
			}
			cont.invokeOnCancellation { LogErrorHandler(this@BFFService)(it) }
		}
	}

	suspend fun clearReadingList(body: RequestBody): ToggleResult =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					ClearReadingListCoroutine(this@BFFService, body, cont).invoke()
				}
				cont.invokeOnCancellation { LogErrorHandler(this@BFFService)(it) }
			}
		}

	/**
	 * The continuation's result type is the database instance itself, not a count.
	 */
	suspend fun deleteExpired(): JPRoomDatabase =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					DeleteExpiredContinuation(this@BFFService, cont).invokeSuspend()
				}
				cont.invokeOnCancellation { DeleteExpiredErrorHandler(this@BFFService)(it) }
			}
		}

	suspend fun deleteExpiredBefore(deleteExpiredDao: ExpirableDao, now: Long = System.currentTimeMillis()) {
		coroutineScope {
			// The scope is assigned through also before invokeSuspend runs, so the lambda can
			// launch into this coroutineScope. The now value defaults to the current epoch
			// milliseconds.
			DeleteEntriesSuspendLambda(deleteExpiredDao, now, this@BFFService).also { it.scope = this }.invokeSuspend()
		}
	}

	suspend fun getArticleEntitiesFromRoom(articleIds: Set<String>): FetchResult<Map<String, ArticleEntity>> =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					ArticleEntitiesContinuation(this@BFFService, articleIds, cont).invokeSuspend()
				}
				cont.invokeOnCancellation { LogErrorHandler(this@BFFService)(it) }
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
					).invokeSuspend()
				}
				cont.invokeOnCancellation { LogErrorHandler(this@BFFService)(it) }
			}
		}

	/**
	 * This goes straight to ArticleMapContinuation. getArticleMap below layers strategy handling
	 * and partial fallbacks on top of the same helper.
	 */
	suspend fun fetchArticles(
		ids: Set<String>,
		loadStrategy: LoadStrategy
	): FetchResult<Map<String, Article>> =
		coroutineScope {
			ArticleMapContinuation(ids, loadStrategy, this@BFFService).invoke(this)
		}

	suspend fun fetchArticleTemplate(syncMethod: LoadStrategy): FetchResult<ArticleTemplate?> =
		coroutineScope {
			getArticleTemplate(syncMethod)
		}

	suspend fun getArticlesFromRoom(articleIds: Set<String>): FetchResult<Map<String, Article>> =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					RoomArticlesLambda(this@BFFService, articleIds, cont).invoke(this)
				}
				cont.invokeOnCancellation { RoomArticlesErrorLogger(this@BFFService)(it) }
			}
		}

	suspend fun fetchFrontpageMap(
		menu: Menu,
		syncMethod: LoadStrategy
	): FetchResult<Map<String, Frontpage>> =
		coroutineScope {
			GetFrontpageMapCoroutine(menu, syncMethod, this@BFFService).invoke(this)
		}

	suspend fun getFrontpageMapFromRoom(articleIds: Set<String>): FetchResult<Map<String, Frontpage>> =
		coroutineScope {
			suspendCancellableCoroutine { cont ->
				launch(Dispatchers.IO) {
					GetFrontpageMapFromRoomWorker(this@BFFService, articleIds, cont).run()
				}
				cont.invokeOnCancellation { LogFrontpageRoomError(this@BFFService)(it) }
			}
		}

	/**
	 * The pair keeps the authentication outcome apart from the payload, which is null when nothing
	 * was obtained.
	 */
	suspend fun fetchGiftStatistics(accessManagementRequestBody: RequestBody?): Pair<AuthResult2, GiftStatistics?> =
		coroutineScope {
			GetGiftStatisticsSuspend(accessManagementRequestBody, this@BFFService).invoke(this)
		}

	suspend fun fetchGiftedContentCreated(
		accessManagementRequestBody: RequestBody?,
		articleId: Int
	): Pair<AuthResult2, GiftedContentCreated?> =
		coroutineScope {
			GetGiftedContentCreatedSuspend(accessManagementRequestBody, articleId, this@BFFService).invoke(this)
		}

	suspend fun fetchJobAds(loadStrategy: LoadStrategy): FetchResult<List<JobAd>> =
		coroutineScope {
			JobAdsCoroutine(loadStrategy, this@BFFService).invoke(this)
		}

	suspend fun getJobAdsFromRoom(database: JPRoomDatabase): FetchResult<List<JobAd>> =
		coroutineScope {
			RoomJobAdsCoroutine(database, this@BFFService).invoke(this)
		}

	suspend fun fetchMenu(syncMethod: LoadStrategy): FetchResult<Menu> {
		return coroutineScope {
			getMenuCoroutine(syncMethod, this@BFFService)
		}
	}



	/**
	 * This resolves the reading list state of one article to a ToggleResult. The ONLINE and
	 * INITIAL strategies also write the answer locally, and the fallback strategies call
	 * fetchArticleAccess, which comes back here with another strategy.
	 */
	suspend fun isArticleInReadingList(strategy: LoadStrategy, articleUrl: Int, requestBody: RequestBody): ToggleResult =
		coroutineScope {
			suspendCancellableCoroutine { continuation ->
				launch(Dispatchers.IO) {
					val result: ToggleResult = when (strategy) {
						// A null from isInReadingList, meaning nothing is known locally, becomes
						// FAILED rather than "not in list".
						LoadStrategy.OFFLINE -> when (isInReadingList(articleUrl.toString(), database)) {
							true -> ToggleResult.IS_IN_READING_LIST
							false -> ToggleResult.IS_NOT_IN_READING_LIST
							else -> ToggleResult.FAILED
						}
						LoadStrategy.ONLINE_WITH_FALLBACK, LoadStrategy.AUTOMATIC -> {
							// Online is tried first. UNAUTHORIZED and definite answers are
							// returned as they are; only the two results tested below switch to
							// the stored state.
							val onlineResult = fetchArticleAccess(
								requestBody,
								articleUrl,
								LoadStrategy.ONLINE,
							)
							// Without a usable online answer the stored state is used instead
							if (onlineResult == ToggleResult.MISSING_INTERNET_CONNECTION || onlineResult == ToggleResult.FAILED) {
								fetchArticleAccess(
									requestBody,
									articleUrl,
									LoadStrategy.OFFLINE,
								)
							} else {
								onlineResult
							}
						}
						LoadStrategy.OFFLINE_WITH_FALLBACK -> {
							// The stored state is tried first; only FAILED moves on. The second
							// call uses the default ONLINE_WITH_FALLBACK, so for an article with
							// no stored state the trace is: OFFLINE gives FAILED, then ONLINE,
							// then, if that also fails, OFFLINE again, which gives FAILED.
							fetchArticleAccess(
								requestBody,
								articleUrl,
								LoadStrategy.OFFLINE,
							).takeIf { it != ToggleResult.FAILED }
								?: fetchArticleAccess(
									requestBody,
									articleUrl,
								)
						}
						LoadStrategy.ONLINE, LoadStrategy.INITIAL -> {
							// This builds a PUT to readingListEntry/{id} with the siteName query
							// parameter, carrying the access-management body.
							val url = HttpUrl.Builder()
								.scheme("https")
								.host("app-bff.newspaper.example")
								.addPathSegments("readingListEntry/$articleUrl")
								.addQueryParameter("siteName", "2022091")
								.build()
							// If the call yields no ResponseData at all, the Elvis operator at the
							// end turns the result into FAILED.
							callFromHttpUrl(url, Request.Builder(), RequestMethod(HttpMethod.PUT, requestBody)).data?.let { response ->
								val code = response.responseCode
								val body = response.responseBody
								if (code == 200) {
									// The response body carries the reading list state as "true" or "false"
									when (body?.toBoolean()) {
										// body?.toBoolean() is true only for "true" in any letter
										// case, so any other non-null body counts as false. Only a
										// null body reaches FAILED. Both definite answers are
										// saved locally before being returned.
										true -> ToggleResult.IS_IN_READING_LIST.also { setArticleInReadingList(articleUrl.toString(), true) }
										false -> ToggleResult.IS_NOT_IN_READING_LIST.also { setArticleInReadingList(articleUrl.toString(), false) }
										else -> ToggleResult.FAILED
									}
								} else if (code == 401) {
									// A 401 is reported separately, so the callers' fallbacks do
									// not treat it as a network failure.
									ToggleResult.UNAUTHORIZED
								} else {
									ToggleResult.FAILED
								}
							} ?: ToggleResult.FAILED
						}
					}
					// The result is resumed exactly once, after the when has picked one branch.
					continuation.resume(result)
				}
				continuation.invokeOnCancellation { throwable ->
					if (throwable != null) {
						JPLog.logThrowable(crashlytics, tag, throwable)
					}
				}
			}
		}

	/**
	 * This returns articles for the requested ids using the chosen strategy. The
	 * OFFLINE_WITH_FALLBACK and ONLINE_WITH_FALLBACK strategies fill in per article whatever the
	 * first source lacks, instead of falling back for the whole set.
	 */
	suspend fun getArticleMap(ids: Set<String>, strategies: LoadStrategy): FetchResult<Map<String, Article>> =
		coroutineScope {
			suspendCancellableCoroutine { continuation ->
				launch(Dispatchers.IO) {
					// Ids that resolveArticleIdOrFallback maps to null are dropped, and toSet
					// merges inputs that resolve to the same id.
					val rectifiedIds = ids.mapNotNull { it.resolveArticleIdOrFallback(true) }.toSet()
					val result: FetchResult<Map<String, Article>> = when (strategies) {
						LoadStrategy.OFFLINE -> getArticlesFromRoom(rectifiedIds)
						LoadStrategy.OFFLINE_WITH_FALLBACK -> {
							// This recursive call resolves to the OFFLINE branch, which is a Room
							// read. The destructuring relies on FetchResult exposing status, data
							// and exception as its first three components.
							val (syncStatus, articles, exception) = getArticleMap(rectifiedIds, LoadStrategy.OFFLINE)
							// Ids present in the stored map go left and missing ids go right. A
							// null articles map puts every id on the missing side.
							val (presentTw, missingTw) = rectifiedIds.partition { articles?.get(it) != null }
							if (missingTw.isEmpty()) {
								FetchResult(syncStatus, articles, exception)
							} else {
								// Only the ids that are missing are requested over the network.
								val (fetchedStatus, fetchedArticles, fetchedException) = ArticleMapContinuation.fetchArticleMap(this@BFFService, missingTw.toSet())
								// Example: if ids {a, b, c} are stored as {a, b}, then only c is
								// fetched. The maps merge to {a, b, c} and the stored status is
								// kept because presentTw is not empty. If nothing was stored, the
								// fetch's status is used. The exception is always the fetch's.
								FetchResult(
									if (presentTw.isEmpty()) fetchedStatus else syncStatus,
									articles.orEmpty() + fetchedArticles.orEmpty(),
									fetchedException,
								)
							}
						}
						LoadStrategy.ONLINE_WITH_FALLBACK, LoadStrategy.AUTOMATIC -> {
							val (syncStatus, articles, exception) = getArticleMap(rectifiedIds, LoadStrategy.ONLINE)
							// Ids the online map lacks, or maps to null, are taken from Room.
							val (_, missingTw) = rectifiedIds.partition { articles?.get(it) != null }
							if (missingTw.isEmpty()) {
								FetchResult(syncStatus, articles, exception)
							} else {
								// Articles missing online are taken from the local storage
								val storedArticles = getArticlesFromRoom(missingTw.toSet())
								// On map +, entries on the right replace left ones with the same
								// key. The stored lookup only covers missing ids, so it adds
								// entries rather than replacing online ones.
								val mergedArticles = articles.orEmpty() + storedArticles.data.orEmpty()
								// When the online call did not report OK, the Room status
								// describes the merged data. The online exception is still passed
								// on.
								FetchResult(
									if (syncStatus != SyncStatus.OK) storedArticles.syncStatus else syncStatus,
									mergedArticles,
									exception,
								)
							}
						}
						else -> ArticleMapContinuation.fetchArticleMap(this@BFFService, rectifiedIds)
					}
					continuation.resume(result)
				}
				continuation.invokeOnCancellation { throwable ->
					if (throwable != null) {
						JPLog.logThrowable(crashlytics, tag, throwable)
					}
				}
			}
		}



    /**
     * This returns the article template from Room, the network or both. The fallback branches call
     * this method again with OFFLINE or ONLINE and decide on value being null, not on the status.
     */
    suspend fun getArticleTemplate(strategy: LoadStrategy): FetchResult<ArticleTemplate?> = coroutineScope {
        suspendCancellableCoroutine { cont ->
            val invokeOnCancel: ((cause: Throwable?) -> Unit) = {
                if (it != null) JPLog.logThrowable(
                    crashlytics,
                    tag,
                    it
                )
            }
            launch(Dispatchers.IO) {
                // These debug lines bracket each strategy evaluation, so nested fallback calls log
                // their own start and result.
                JPLog.logDebug("SYNC_DEBUG_LOG", "getArticleTemplate($strategy) initialising.")
                val result = when (strategy) {
                    LoadStrategy.OFFLINE -> getArticleTemplateFromRoom(database)
                    // Example: if Room holds no template, the value is null, so ONLINE is tried
                    // and its result is returned even when that value is also null.
                    LoadStrategy.OFFLINE_WITH_FALLBACK -> getArticleTemplate(LoadStrategy.OFFLINE).let {
                        if (it.value != null) it else getArticleTemplate(LoadStrategy.ONLINE)
                    }
                    LoadStrategy.ONLINE_WITH_FALLBACK,
                    LoadStrategy.AUTOMATIC -> getArticleTemplate(LoadStrategy.ONLINE).let {
                        if (it.value != null) it else getArticleTemplate(LoadStrategy.OFFLINE)
                    }
                    LoadStrategy.ONLINE,
                    LoadStrategy.INITIAL -> {
                        // This builds a GET to capi/articleTemplate with siteName. GET requests
                        // must carry a null body, or RequestMethod throws.
                        val url = HttpUrl.Builder().scheme("https").host("app-bff.newsroom.example")
                            .addPathSegments("capi/articleTemplate")
                            .addQueryParameter("siteName", "2022091")
                            .build()

                        // An empty body becomes GENERAL_ERROR with a null value, which the
                        // online-first fallback branches treat as a miss.
                        call(
                            url,
                            requestBuilder = Request.Builder(),
                            requestMethod = RequestMethod(HttpMethod.GET, null),
                            onSuccessTransformer = { body ->
                                val articleTemplate = apiResponse.deserialize<ArticleTemplate>(
                                    body.responseBody,
                                    tag,
                                    crashlytics
                                )
                                FetchResult<ArticleTemplate?>(
                                    SyncStatus.OK,
                                    articleTemplate
                                )
                            },
                            onEmptyBodyTransformer = {
                                FetchResult<ArticleTemplate?>(
                                    syncResult = SyncStatus.GENERAL_ERROR,
                                    data = null
                                )
                            }
                        )
                    }
                }
                JPLog.logDebug(
                    "SYNC_DEBUG_LOG",
                    "getArticleTemplate($strategy) syncResult: ${result.syncStatus}, result isNull: ${result.value == null}."
                )

                // A failed request arrives here through call as its own status with a null value.
                cont.resume(result)
            }
            cont.invokeOnCancellation(invokeOnCancel)
        }
    }

    /**
     * This reads the stored template JSON and decodes it. It runs on Dispatchers.Default, unlike
     * the IO jobs elsewhere.
     */
    suspend fun getArticleTemplateFromRoom(database: JPRoomDatabase): FetchResult<ArticleTemplate?> =
        coroutineScope {
            suspendCancellableCoroutine { cont ->
                val invokeOnCancel: ((cause: Throwable?) -> Unit) = {
                    if (it != null) JPLog.logThrowable(
                        crashlytics,
                        tag,
                        it
                    )
                }

                launch(Dispatchers.Default) {
                    val result = try {
                        // If no row is stored, the template is null but the status is still CACHE.
                        // Callers therefore check the value, not the status.
                        val articleTemplate = database.articleTemplateDao().get()?.let { entity ->
                            // Blank or unparsable JSON yields null
                            apiResponse.deserialize<ArticleTemplate>(
                                entity.articleTemplateJson,
                                tag,
                                crashlytics
                            )
                        }

                        FetchResult<ArticleTemplate?>(
                            SyncStatus.CACHE,
                            articleTemplate
                        )
                    } catch (throwable: Exception) {
                        // Failures from the DAO are logged and reported as GENERAL_ERROR, with the
                        // exception attached.
                        JPLog.logThrowable(crashlytics, tag, throwable)
                        FetchResult<ArticleTemplate?>(
                            SyncStatus.GENERAL_ERROR,
                            null,
                            throwable
                        )
                    }

                    cont.resume(result)
                }
                cont.invokeOnCancellation(invokeOnCancel)
            }
        }

    /**
     * Reading list
     */

    suspend fun removeArticleFromReadingList(articleId: Int, requestBody: RequestBody): ToggleResult =
        coroutineScope {
            // This sends a DELETE to readingListEntry/{articleId} with the access-management body,
            // then maps the response code to a ToggleResult.
            suspendCancellableCoroutine { cont ->
                val invokeOnCancel: ((cause: Throwable?) -> Unit) = {
                    if (it != null) JPLog.logThrowable(
                        crashlytics,
                        tag,
                        it
                    )
                }

                launch(Dispatchers.IO) {
                    val url = HttpUrl.Builder().scheme("https").host("app-bff.newsroom.example")
                        .addPathSegments("readingListEntry/$articleId")
                        .addQueryParameter("siteName", "2022091")
                        .build()

                    val response = callFromHttpUrl(
                        url,
                        Request.Builder(),
                        RequestMethod(HttpMethod.DELETE, requestBody)
                    ).value

                    // Only 204 counts as removed. A 200 or any other code is FAILED, and a missing
                    // response is FAILED as well.
                    val toggleResult = response?.let {
                        when (it.responseCode) {
                            204 -> {
                                ToggleResult.REMOVED
                            }
                            401 -> {
                                ToggleResult.UNAUTHORIZED
                            }
                            else -> {
                                ToggleResult.FAILED
                            }
                        }
                    } ?: ToggleResult.FAILED

                    cont.resume(toggleResult)
                }
                cont.invokeOnCancellation(invokeOnCancel)
            }
        }


    /**
     * The callbacks are noinline because they are used inside the launch lambda, and an inlined
     * lambda parameter cannot be captured by a non-inline lambda. The function must stay inline so
     * that T stays reified for decoding.
     */
    internal suspend inline fun <reified T : Any> getObjectOrNullFromHttpUrlAndInvoke(
        currentEntityUrl: HttpUrl?,
        request: Request.Builder,
        cache: RequestMethod,
        noinline block: suspend (T) -> Unit,
        noinline fallback: suspend () -> SyncResource<T>?
    ): SyncResource<T> =
        coroutineScope {
            suspendCancellableCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    continuation.resume(
                        httpUrlAndInvokeCoroutine(
                            url = currentEntityUrl,
                            request = request,
                            cache = cache,
                            block = block,
                            fallback = fallback
                        )
                    )
                }
                continuation.invokeOnCancellation { throwable ->
                    throwable?.let {
                        JPLog.logThrowable(crashlytics, tag, it)
                    }
                }
            }
        }

    /**
     * Runs [block] on a decoded object; without one, the result of [fallback] is used when it is not null.
     */
    internal suspend inline fun <reified T : Any> httpUrlAndInvokeCoroutine(
        url: HttpUrl?,
        request: Request.Builder,
        cache: RequestMethod,
        block: suspend (T) -> Unit,
        fallback: suspend () -> SyncResource<T>?
    ): SyncResource<T> {
        // The decode result is kept even when block later throws, so a failing side effect does
        // not turn a good fetch into an error.
        val result: SyncResource<T> = getObjectOrNullFromHttpUrl(url, request, cache)
        val content: T? = result.value
        if (content != null) {
            try {
                // Exceptions from block are logged with the url as a Crashlytics key, and the
                // decoded result is still returned.
                block.invoke(content)
            } catch (e: Exception) {
                crashlytics?.setCustomKey("url", url.toString())
                JPLog.logThrowable(crashlytics, tag, e)
            }
            return result
        } else {
            //content == null
            try {
                // A null from fallback falls through to the original result, with its status and
                // error intact.
                fallback.invoke()?.let {
                    return it
                }
            } catch (e: Exception) {
                crashlytics?.setCustomKey("url", url.toString())
                JPLog.logThrowable(crashlytics, tag, e)
                // Only an exception thrown by the fallback replaces the result with GENERAL_ERROR.
                return SyncResource(SyncStatus.GENERAL_ERROR, null, e)
            }
        }
        return result
    }

    /**
     * Fetches [url] on the IO dispatcher and decodes the response body into [T], stamping it with the time it was saved.
     */
    internal suspend inline fun <reified T : Any> getObjectOrNullFromHttpUrl(
        url: HttpUrl?,
        request: Request.Builder,
        cache: RequestMethod
    ): SyncResource<T> {
        // This resolves to the public callFromHttpUrl. Any status other than OK is returned with
        // null data and the call's error, without decoding.
        return coroutineScope {
            suspendCancellableCoroutine<SyncResource<T>> { continuation ->
                launch(Dispatchers.IO) {
                    val result = callFromHttpUrl(url, request, cache)
                    continuation.resume(
                        if (result.syncStatus != SyncStatus.OK) {
                            SyncResource(result.syncStatus, null, result.error)
                        } else {
                            try {
                                // One timestamp is taken before decoding, so every stamped object
                                // in a map shares the same save time.
                                val whenSaved: Long = System.currentTimeMillis()
                                // The Json comes from apiResponse: either directly, or through a
                                // CacheFailure whose decodingInterface is an ApiSuccess. Any other
                                // shape throws here, and the outer catch turns that into
                                // GENERAL_ERROR.
                                val json = when (val format = apiResponse) {
                                    is ApiSuccess -> {
                                        format.json
                                    }
                                    is CacheFailure -> {
                                        (format.decodingInterface as? ApiSuccess)?.json ?: throw IllegalArgumentException().fillInStackTrace()
                                    }
                                    else -> {
                                        throw IllegalArgumentException().fillInStackTrace()
                                    }
                                }
                                // A blank or missing body skips decoding and gives null content
                                // while the status stays OK.
                                val cacheable: T? = (result.value as ResponseData?)?.responseBody
                                    ?.takeUnless {
                                        it.isBlank()
                                    }?.let {
                                        // A decode failure is logged with the url and yields null.
                                        // The status stays OK, so callers that check the value
                                        // fall back, and callers that check the status do not.
                                        try {
                                            json.decodeFromString<T>(it)
                                        } catch (e: Exception) {
                                            url?.let {
                                                crashlytics?.setCustomKey("url", it.toString())
                                            }
                                            JPLog.logThrowable(crashlytics, tag, e, "")
                                            null
                                        }
                                    }
                                // Stamping covers a decoded object that implements
                                // WhenSavedFromBFFInterface, or the values of a decoded map. Map
                                // values that do not implement it are left untouched.
                                when (cacheable) {
                                    is WhenSavedFromBFFInterface -> {
                                        cacheable.whenSavedFromBFF = whenSaved
                                    }
                                    is Map<*, *> -> {
                                        cacheable.values.filterIsInstance<WhenSavedFromBFFInterface>().map {
                                            it.whenSavedFromBFF = whenSaved
                                        }
                                    }
                                }
                                // OK is returned even when cacheable is null.
                                SyncResource(SyncStatus.OK, cacheable)
                            } catch (e: Exception) {
                                crashlytics?.setCustomKey("url", url.toString())
                                JPLog.logThrowable(crashlytics, tag, e)
                                SyncResource(SyncStatus.GENERAL_ERROR, null, e)
                            }
                        })
                }
                continuation.invokeOnCancellation { throwable ->
                    throwable?.let {
                        JPLog.logThrowable(crashlytics, tag, it)
                    }
                }
            }
        }
    }


    /**
     * This fetches a set of frontpages in one request, stores them in Room through the success
     * callback, and returns the decoded map.
     */
    suspend fun getFrontpageMap(
        frontpageIds: Set<String>,
    ): SyncResource<Map<String, Frontpage>> =
        coroutineScope {
            suspendCancellableCoroutine { result: CancellableContinuation<SyncResource<Map<String, Frontpage>>> ->
                launch(Dispatchers.IO) {
                    // An empty id set resumes with OK and an empty map, and no request is sent.
                    if (frontpageIds.isEmpty()) {
                        result.resume(
                            SyncResource(SyncStatus.OK, mapOf()),
                        )
                        return@launch
                    }
                    val urlBuilder = HttpUrl.Builder()
                        .scheme("https")
                        .host("app-bff.newspaper.example")
                        .addPathSegment("frontpageMap")
                    // The device id is sent as anonId, ahead of siteName and the frontpage ids.
                    urlBuilder.addQueryParameter("anonId", appFunctions.getDeviceInformation().deviceId)
                    val url = urlBuilder
                        .addQueryParameter("siteName", "2022091")
                        .addFrontpageIds(frontpageIds)
                        .build()
                    // Storing happens inside the fetch call, before the result is resumed. If
                    // storing throws, the private overload only logs it.
                    val success: suspend (Map<String, Frontpage>) -> Unit = {
                        it.insertFrontpagesInRoom()
                    }
                    // A null from this callback means the original result, with its status, is
                    // kept when no map was decoded.
                    val error: suspend () -> SyncResource<Map<String, Frontpage>>? = { null }
                    val requestMethod = RequestMethod(HttpMethod.GET, null)
                    // The named arguments requestBuilder, requestMethod and options select the
                    // private frontpage overload below, not the generic inline one.
                    val data = getObjectOrNullFromHttpUrlAndInvoke(
                        requestBuilder = Request.Builder(),
                        requestMethod = requestMethod,
                        options = url,
                        success = success,
                        error = error,
                    )
                    result.resume(data)
                }
                result.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(crashlytics, tag, throwable)
                    }
                }
            }
        }

    /**
     * This specialises the fetch-then-callback flow to frontpage maps. It behaves like
     * httpUrlAndInvokeCoroutine, with the result held in a var.
     */
    private suspend fun getObjectOrNullFromHttpUrlAndInvoke(
        requestBuilder: Request.Builder,
        requestMethod: RequestMethod,
        options: HttpUrl,
        success: suspend (Map<String, Frontpage>) -> Unit,
        error: suspend () -> SyncResource<Map<String, Frontpage>>?,
    ): SyncResource<Map<String, Frontpage>> =
        coroutineScope {
            suspendCancellableCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    var data = getObjectOrNullFromHttpUrl(
                        requestBuilder,
                        requestMethod,
                        options,
                    )
                    val value = data.value
                    if (value != null) {
                        try {
                            // A failure while storing is logged with the url, and the decoded map
                            // is still returned.
                            success(value)
                        } catch (e: Exception) {
                            crashlytics?.setCustomKey("url", options.toString())
                            JPLog.logThrowable(crashlytics, tag, e)
                        }
                    } else {
                        // Without data the error callback may supply a replacement result
                        data = try {
                            // If error returns null, the original data stays. If it throws, the
                            // result becomes GENERAL_ERROR carrying that exception.
                            error() ?: data
                        } catch (e: Exception) {
                            crashlytics?.setCustomKey("url", options.toString())
                            JPLog.logThrowable(crashlytics, tag, e)
                            SyncResource(SyncStatus.GENERAL_ERROR, null, e)
                        }
                    }
                    continuation.resume(data)
                }
                continuation.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(crashlytics, tag, throwable)
                    }
                }
            }
        }

    /**
     * This forwards to the reified generic with T = Map<String, Frontpage>, reordering the
     * arguments to (url, builder, method).
     */
    private suspend fun getObjectOrNullFromHttpUrl(
        requestBuilder: Request.Builder,
        requestMethod: RequestMethod,
        options: HttpUrl,
    ): SyncResource<Map<String, Frontpage>> =
        coroutineScope {
            suspendCancellableCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    continuation.resume(getObjectOrNullFromHttpUrl<Map<String, Frontpage>>(options, requestBuilder, requestMethod))
                }
                continuation.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(crashlytics, tag, throwable)
                    }
                }
            }
        }


    /**
     * This is the entry for the reading list under a LoadStrategy. Recursive fallbacks in
     * ReadingListSourceLoader come back through here.
     */
    suspend fun getReadingList(
        request: RequestBody,
        offset: Int,
        fetchPolicy: LoadStrategy
    ): SyncResource<ReadingListWithOffset> = coroutineScope {
        ReadingListLoader(fetchPolicy, this@BFFService, request, offset).invoke(this)
    }

    /**
     * This builds readingListWithPaging with siteName and the page offset, and sends it as a PUT
     * with the caller's body. The scope is given to ReadingListCacheWriter so the cache write runs
     * as a child of it.
     */
    private suspend fun fetchReadingList(
        request: RequestBody,
        offset: Int,
        scope: CoroutineScope
    ): SyncResource<ReadingListWithOffset> {
        val baseUrl = HttpUrl.Builder()
            .scheme("https")
            .host("app-bff.newsapp.example")
            .addPathSegment("readingListWithPaging")
            .addQueryParameter("siteName", "2022091")
            .addQueryParameter("offset", offset.toString())
            .build()
        return coroutineScope {
            // ReadingListCacheWriter runs on a decoded list, and ReadingListNullFetch leaves an
            // undecoded result unchanged.
            InvokeFetchOrNull(
                this@BFFService,
                baseUrl,
                Request.Builder(),
                RequestMethod(
                    HttpMethod.PUT,
                    request
                ),
                ReadingListCacheWriter(this@BFFService, scope),
                ReadingListNullFetch()
            ).invoke()
        }
    }

    /**
     * Cancellation can report a null cause; only real throwables are logged.
     */
    private fun ReadingListErrorLogger(e: Throwable?) {
        if (e == null) return
        JPLog.logThrowable(crashlytics, tag, e)
    }

    /**
     * This writes an entity with null JSON only when three conditions hold: the page has no next
     * offset, it has no items, and a row is already stored. A non-empty page leaves the stored row
     * untouched.
     */
    private suspend fun clearReadingList(readingList: ReadingListWithOffset) {
        if (readingList.offsetNext == null &&
            readingList.readingListItems.size <= 0 &&
            database.readingListDao().get() != null
        ) {

            // Storing null JSON makes RoomReadingListReader return a null list with CACHE status.
            val json: String? = null
            database.readingListDao().save(
                ReadingListEntity(
                    readingListJson = json
                )
            )
        }
    }

    suspend fun getReadingListFromRoom(
        database: JPRoomDatabase
    ): SyncResource<ReadingListWithOffset> = coroutineScope {
        RoomReadingListLoader(database, this@BFFService).invoke(this)
    }

    /**
     * This picks the reading list source from fetchPolicy. The fallback branches re-enter
     * getReadingList with a narrower strategy.
     */
    private class ReadingListSourceLoader(
        private val fetchPolicy: LoadStrategy,
        private val service: BFFService,
        private val request: RequestBody,
        private val offset: Int,
        private val scope: CoroutineScope,
    ) {
        // Fallback strategies re-enter getReadingList with the next source to try.
        suspend fun load(): SyncResource<ReadingListWithOffset> {
            return when (fetchPolicy) {
                LoadStrategy.INITIAL, LoadStrategy.ONLINE -> {
                    service.fetchReadingList(request, offset, scope)
                }

                // Example: if Room holds a row with an empty list, isNullOrEmpty is true.
                // ONLINE_WITH_FALLBACK is then tried, which goes online and reads Room again only
                // if online yields no data.
                LoadStrategy.OFFLINE_WITH_FALLBACK -> {
                    val cached: SyncResource<ReadingListWithOffset> =
                        service.getReadingList(request, offset, LoadStrategy.OFFLINE)
                    if (!cached.data?.readingListItems.isNullOrEmpty()) {
                        cached
                    } else {
                        service.getReadingList(request, offset, LoadStrategy.ONLINE_WITH_FALLBACK)
                    }
                }

                LoadStrategy.OFFLINE -> {
                    // The Room read ignores offset and request and returns whatever single list is
                    // stored.
                    service.getReadingListFromRoom(service.database)
                }

                LoadStrategy.ONLINE_WITH_FALLBACK, LoadStrategy.AUTOMATIC -> {
                    val remote: SyncResource<ReadingListWithOffset> =
                        service.getReadingList(request, offset, LoadStrategy.ONLINE)
                    // A blank or undecodable online body gives null data with an OK status, and
                    // that also switches to Room.
                    if (remote.data != null) {
                        remote
                    } else {
                        service.getReadingList(request, offset, LoadStrategy.OFFLINE)
                    }
                }
            }
        }
    }

    /**
     * This bridges load() into a suspended call. The launched job is handed as scope, so cache
     * writes started during load become its children and finish before the outer coroutineScope
     * returns.
     */
    private class ReadingListLoader(
        private val fetchPolicy: LoadStrategy,
        private val service: BFFService,
        private val request: RequestBody,
        private val offset: Int,
    ) {
        suspend fun invoke(scope: CoroutineScope): SyncResource<ReadingListWithOffset> {
            return suspendCancellableCoroutine { continuation: CancellableContinuation<SyncResource<ReadingListWithOffset>> ->
                scope.launch(Dispatchers.IO) {
                    continuation.resume(
                        ReadingListSourceLoader(
                            fetchPolicy = fetchPolicy,
                            service = service,
                            request = request,
                            offset = offset,
                            scope = this,
                        ).load()
                    )
                }
                continuation.invokeOnCancellation {
                    service.ReadingListErrorLogger(it)
                }
            }
        }
    }

    /**
     * This runs the generic fetch-decode-callback path with T fixed to ReadingListWithOffset.
     */
    private class InvokeFetchOrNull(
        private val service: BFFService,
        private val url: HttpUrl,
        private val requestBuilder: Request.Builder,
        private val options: RequestMethod,
        private val handler: ReadingListCacheWriter,
        private val block: ReadingListNullFetch,
    ) {
        suspend inline fun invoke(): SyncResource<ReadingListWithOffset> {
            val result = service.getObjectOrNullFromHttpUrlAndInvoke<ReadingListWithOffset>(
                currentEntityUrl = url,
                request = requestBuilder,
                cache = options,
                block = handler,
                fallback = block,
            )
            return result
        }
    }

    /**
     * Returning null makes httpUrlAndInvokeCoroutine keep the fetch's own status and error when
     * nothing was decoded.
     */
    private class ReadingListNullFetch : suspend () -> SyncResource<ReadingListWithOffset>? {
        override suspend fun invoke(): SyncResource<ReadingListWithOffset>? = null
    }

    /**
     * This wraps clearReadingList, so the launched job in ReadingListCacheWriter can call the
     * private member through the service.
     */
    private class ReadingListOffsetSave(
        private val state: BFFService,
        private val offset: ReadingListWithOffset,
    ) {
        suspend fun save() = state.clearReadingList(offset)
    }

    /**
     * This runs after a page decodes. It only acts on the first page, where offsetCurrent is 0,
     * and starts the clear check as a separate IO job instead of waiting for it.
     */
    private class ReadingListCacheWriter(
        private val service: BFFService,
        private val scope: CoroutineScope,
        ) : suspend (ReadingListWithOffset) -> Unit {
        override suspend fun invoke(offset: ReadingListWithOffset) {
            val offsetCurrent = offset.offsetCurrent

            if (offsetCurrent == 0) {
                scope.launch(Dispatchers.IO) {
                    ReadingListOffsetSave(service, offset).save()
                }
            }
        }
    }

    /**
     * This reads the stored reading list row and decodes it. A missing row or null JSON gives a
     * null value with CACHE status.
     */
    private class RoomReadingListReader(
        private val database: JPRoomDatabase,
        private val service: BFFService,
    ) {
        suspend fun read(): SyncResource<ReadingListWithOffset> {
            return try {
                val interestItems = database.readingListDao().get()

                val value: ReadingListWithOffset? = if (
                    interestItems != null &&
                    interestItems.readingListJson != null
                ) {
                    val json: String? = interestItems.readingListJson
                    val response: ApiResponse = service.apiResponse
                    val tag: String = service.tag
                    val crashlytics: FirebaseCrashlytics? = service.crashlytics

                    // The non-null assertion holds because the condition above already checked
                    // readingListJson.
                    RoomReadingListCore(response, json!!, tag, crashlytics)
                } else {
                    null
                }
                SyncResource(SyncStatus.CACHE, value)
            } catch (e: Exception) {
                JPLog.logThrowable(service.crashlytics, service.tag, e)
                // DAO failures and an unsupported apiResponse shape, thrown from the core below,
                // end here as GENERAL_ERROR.
                SyncResource(SyncStatus.GENERAL_ERROR, null, e)
            }
        }

        private fun RoomReadingListCore(
            response: ApiResponse,
            json: String,
            tag: String,
            crashlytics: FirebaseCrashlytics?
        ): ReadingListWithOffset? {
            // This picks the Json the same way getObjectOrNullFromHttpUrl does, and throws for any
            // other response shape.
            val cacheSerializer: Json = when (response) {
                is ApiSuccess -> response.json
                is CacheFailure -> {
                    when (val errors = response.decodingInterface) {
                        is ApiSuccess -> errors.json
                        else -> throw IllegalArgumentException().fillInStackTrace()
                    }
                }
                else -> throw IllegalArgumentException().fillInStackTrace()
            }

            // Blank stored text returns null without a decode attempt. Malformed text is logged
            // and also returns null.
            if (json.isBlank()) return null
            return try {
                cacheSerializer.decodeFromString<ReadingListWithOffset>(json)
            } catch (e: Exception) {
                JPLog.logThrowable(crashlytics, tag, e, "")
                null
            }
        }

    }

    /**
     * This runs the Room read on an IO job in the given scope and resumes with its result.
     */
    private class RoomReadingListLoader(
        private val database: JPRoomDatabase,
        private val service: BFFService,
    ) {
        suspend fun invoke(scope: CoroutineScope): SyncResource<ReadingListWithOffset> {
            return suspendCancellableCoroutine { continuation: CancellableContinuation<SyncResource<ReadingListWithOffset>> ->
                scope.launch(Dispatchers.IO) {
                    continuation.resume(RoomReadingListReader(database, service).read())
                }
                continuation.invokeOnCancellation {
                    service.ReadingListErrorLogger(it)
                }
            }
        }
    }


    /**
     * This reuses the multi-id Room lookup for a single id and takes that id's entry out of the
     * returned map.
     */
    suspend fun getServicePageFromRoom(serviceId: String) = coroutineScope {
        suspendCancellableCoroutine<SyncResource<ServicePage>> { continuation ->
            launch(Dispatchers.IO) {
                val result = getServicePagesFromRoom(setOf(serviceId))
                // A missing entry gives null data, while the lookup's status and exception are
                // passed on unchanged.
                continuation.resume(SyncResource(syncResult = result.syncResult, data = result.data?.get(serviceId), exception = result.exception))
            }
            continuation.invokeOnCancellation {
                if (it != null)
                JPLog.logError(tag, it.toString(), it)
            }
        }
    }

    /*
    * loads the service page from the source selected by [mode];
    * resumes with an IGNORED result when the service id is not a valid service url id
    */
    suspend fun getServicePage(serviceId: String, mode: LoadStrategy): SyncResource<ServicePage> = coroutineScope {
        // The existing mode branches call this method again with ONLINE or OFFLINE, so both
        // fallbacks share the same IGNORED check.
        suspendCancellableCoroutine<SyncResource<ServicePage>> { continuation ->
            launch(Dispatchers.IO) {
                // If extractServiceUrlId yields null, no source is queried and the result is
                // IGNORED.
                val urlId = serviceId.extractServiceUrlId()
                val value = if (urlId != null) {
                    when (mode) {
                        LoadStrategy.ONLINE, LoadStrategy.INITIAL -> {
                            // This builds a GET to capi/service with the extracted id as
                            // serviceId, plus siteName.
                            val url = HttpUrl.Builder().scheme("https").host("app-bff.newsroom.example")
                                .addPathSegments("capi/service")
                                .addQueryParameter("serviceId",urlId)
                                .addQueryParameter("siteName","2022091")
                                .build()
                            // A decoded page is handed to SavePage together with the original
                            // serviceId, not the extracted urlId. onError supplies null, and the
                            // launched job's scope is passed last.
                            InvokeHttp(
                                this@BFFService, url, Request.Builder(), RequestMethod(HttpMethod.GET, null),
                                onResult = { page: ServicePage -> SavePage(this@BFFService, serviceId)(page) },
                                onError = { null }, this
                            ).invoke()
                        }
                        LoadStrategy.ONLINE_WITH_FALLBACK -> {
                            // A result with null data, from either a failure or an empty body,
                            // falls back to the Room copy.
                            getServicePage(serviceId, mode = LoadStrategy.ONLINE).run{
                                this.data?.let{this} ?: getServicePage(serviceId,mode = LoadStrategy.OFFLINE)
                            }
                        }
                        LoadStrategy.OFFLINE -> {
                            getServicePageFromRoom(serviceId)
                        }
                        LoadStrategy.OFFLINE_WITH_FALLBACK -> {
                            getServicePage(serviceId, mode = LoadStrategy.OFFLINE).run{
                                this.data?.let{this} ?: getServicePage(serviceId,mode = LoadStrategy.ONLINE)
                            }
                        }
                        // AUTOMATIC follows the same online-then-offline order as
                        // ONLINE_WITH_FALLBACK.
                        LoadStrategy.AUTOMATIC -> {
                            getServicePage(serviceId, mode = LoadStrategy.ONLINE).run{
                                this.data?.let{this} ?: getServicePage(serviceId,mode = LoadStrategy.OFFLINE)
                            }
                        }
                    }
                }else null
                // A null value, meaning an unusable service id, is turned into IGNORED with no
                // data and no exception.
                continuation.resume(value ?: SyncResource(syncResult = SyncStatus.IGNORED, data = null, exception = null))
            }
            continuation.invokeOnCancellation {
                if (it != null)
                JPLog.logError(tag, it.toString(), it)
            }
        }
    }

	/**
	 * Runs the request and hands a response with a body to onSuccessTransformer, one without to
	 * onEmptyBodyTransformer; a failed request keeps its status.
	 */
	private suspend fun <T> call(
		url: HttpUrl,
		requestBuilder: Request.Builder,
		requestMethod: RequestMethod,
		onSuccessTransformer: (ResponseData) -> FetchResult<T>,
		onEmptyBodyTransformer: () -> FetchResult<T>,
	): FetchResult<T> {
		// This is the shared request step behind getArticleTemplate's ONLINE branch.
		val result = callFromHttpUrl(url, requestBuilder, requestMethod)
		// Without ResponseData, the request's status and exception are kept and neither
		// transformer runs.
		val response = result.data ?: return FetchResult(result.syncResult, null, result.exception)
		// A null, empty or whitespace-only body goes to onEmptyBodyTransformer. Any other body
		// goes to onSuccessTransformer.
		return if (response.responseBody.isNullOrBlank()) onEmptyBodyTransformer() else onSuccessTransformer(response)
	}

	/**
	 * Decodes text with this serialization's JSON; blank or unparsable text gives null.
	 */
	private inline fun <reified T> ApiResponse.deserialize(text: String?, tag: String, crashlytics: FirebaseCrashlytics?): T? {
		// Unlike the other decoders here, an unsupported apiResponse shape returns null instead of
		// throwing.
		val json = when (this) {
			is ApiSuccess -> json
			is CacheFailure -> (decodingInterface as? ApiSuccess)?.json
			else -> null
		} ?: return null
		return try {
			// Blank or null text returns null without decoding. A decode exception is logged and
			// also gives null.
			text?.takeUnless { it.isBlank() }?.let { json.decodeFromString<T>(it) }
		} catch (e: Exception) {
			JPLog.logThrowable(crashlytics, tag, e)
			null
		}
	}

	/**
	 * Both fields are nullable, and the callers compare responseCode against specific codes such
	 * as 200, 204 and 401.
	 */
	data class ResponseData(val responseCode: Int?, val responseBody: String?)

	enum class HttpMethod { DELETE, GET, POST, PUT }

	/**
	 * This pairs the HTTP verb with its optional body. Construction fails for a GET that carries a
	 * body.
	 */
	data class RequestMethod(val method: HttpMethod, val body: RequestBody?) {
		init {
			if (method == HttpMethod.GET && body != null) {
				// fillInStackTrace returns the same exception, which is then thrown from the
				// constructor.
				throw IllegalArgumentException("There can be no body in get requests.").fillInStackTrace()
			}
		}
	}
}
