package app.network.bff

import activityutils.toFallbackUrl
import dk.jp.android.entities.capi.article.Article
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import readinglist.ToggleResult
import app.sync.LoadStrategy
import app.sync.SyncStatus
import kotlin.coroutines.resume

class BFFService {

	suspend fun isArticleInReadingList(strategy: LoadStrategy, articleUrl: Int, requestBody: RequestBody): ToggleResult =
		coroutineScope {
			suspendCancellableCoroutine { continuation ->
				launch(Dispatchers.IO) {
					val result: ToggleResult = when (strategy) {
						// A stored value other than true or false, such as none at all, gives
						// FAILED.
						LoadStrategy.OFFLINE -> when (getStoredArticleAccess(articleUrl.toString(), database)) {
							true -> ToggleResult.IS_IN_READING_LIST
							false -> ToggleResult.IS_NOT_IN_READING_LIST
							else -> ToggleResult.FAILED
						}
						LoadStrategy.ONLINE_WITH_FALLBACK, LoadStrategy.AUTOMATIC -> {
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
							// If the stored state fails, fetchArticleAccess is retried with its
							// default strategy.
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
							val url = HttpUrl.Builder()
								.scheme("https")
								.host("app-bff.newspaper.example")
								.addPathSegments("readingListEntry/$articleUrl")
								.addQueryParameter("siteName", "2022091")
								.build()
							// A request without data, or a code other than 200 or 401, ends as
							// FAILED.
							performRequest(url, Request.Builder(), RequestData(HttpMethod.PUT, requestBody)).data?.let { response ->
								val code = response.code
								val body = response.body
								if (code == 200) {
									// The response body carries the reading list state as "true" or "false"
									when (body?.toBoolean()) {
										// Each online answer is saved so that later OFFLINE
										// lookups return the same state.
										true -> ToggleResult.IS_IN_READING_LIST.also { saveReadingListState(articleUrl.toString(), true) }
										false -> ToggleResult.IS_NOT_IN_READING_LIST.also { saveReadingListState(articleUrl.toString(), false) }
										else -> ToggleResult.FAILED
									}
								} else if (code == 401) {
									ToggleResult.UNAUTHORIZED
								} else {
									ToggleResult.FAILED
								}
							} ?: ToggleResult.FAILED
						}
					}
					continuation.resume(result)
				}
				// Only a cancellation with a cause is logged.
				continuation.invokeOnCancellation { throwable ->
					if (throwable != null) {
						JPLog.logThrowable(context, tag, throwable)
					}
				}
			}
		}

	suspend fun getArticleMap(ids: Set<String>, strategies: LoadStrategy): FetchResult<Map<String, Article>> =
		coroutineScope {
			suspendCancellableCoroutine { continuation ->
				launch(Dispatchers.IO) {
					// Ids whose fallback URL is null are dropped, and ids that map to the same URL
					// collapse into one entry.
					val rectifiedIds = ids.mapNotNull { it.toFallbackUrl(true) }.toSet()
					val result: FetchResult<Map<String, Article>> = when (strategies) {
						LoadStrategy.OFFLINE -> getArticlesFromRoom(rectifiedIds)
						LoadStrategy.OFFLINE_WITH_FALLBACK -> {
							val (syncStatus, articles, exception) = fetchArticleMap(rectifiedIds, LoadStrategy.OFFLINE)
							// An id counts as present only when the map holds a non-null article
							// for it.
							val (presentTw, missingTw) = rectifiedIds.partition { articles?.get(it) != null }
							if (missingTw.isEmpty()) {
								FetchResult(syncStatus, articles, exception)
							} else {
								val (fetchedStatus, fetchedArticles, fetchedException) = fetchArticlesOnline(missingTw.toSet())
								// The online status is reported only when nothing came from local
								// storage; the exception is always the online one.
								FetchResult(
									if (presentTw.isEmpty()) fetchedStatus else syncStatus,
									articles.orEmpty() + fetchedArticles.orEmpty(),
									fetchedException,
								)
							}
						}
						LoadStrategy.ONLINE_WITH_FALLBACK, LoadStrategy.AUTOMATIC -> {
							val (syncStatus, articles, exception) = fetchArticleMap(rectifiedIds, LoadStrategy.ONLINE)
							val (_, missingTw) = rectifiedIds.partition { articles?.get(it) != null }
							if (missingTw.isEmpty()) {
								FetchResult(syncStatus, articles, exception)
							} else {
								// Articles missing online are taken from the local storage
								val storedArticles = getArticlesFromRoom(missingTw.toSet())
								// Map addition lets stored entries replace online ones on a shared
								// key.
								val mergedArticles = articles.orEmpty() + storedArticles.data.orEmpty()
								FetchResult(
									if (syncStatus != SyncStatus.OK) storedArticles.syncStatus else syncStatus,
									mergedArticles,
									exception,
								)
							}
						}
						else -> fetchArticlesOnline(rectifiedIds)
					}
					continuation.resume(result)
				}
				continuation.invokeOnCancellation { throwable ->
					if (throwable != null) {
						JPLog.logThrowable(context, tag, throwable)
					}
				}
			}
		}
}
