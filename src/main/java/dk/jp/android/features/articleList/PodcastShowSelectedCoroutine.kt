/*
 * Downloads a Spreaker show's episode list from url, decodes it and opens it in the activity, or
 * shows a no-internet message when that yields nothing. The fetch runs as an async job on
 * Dispatchers.IO that returns null after logging any failure to Crashlytics; run awaits it before
 * touching the activity.
 */
package dk.jp.android.features.articleList

import activityutils.HttpClientProvider
import activityutils.getSimpleClassName
import serialization.ApiSuccess
import serialization.CacheFailure
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.common.JPLog
import dk.jp.common.SecureDnsHttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.serialization.decodeFromString
import no.energiwatch.R
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly
import kotlin.coroutines.EmptyCoroutineContext

class PodcastShowSelectedCoroutine(
    private val url: HttpUrl,
    private val activity: ArticleListActivity,
    private val item: SectionsItem
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            val episodesDeferred = CoroutineScope(EmptyCoroutineContext).async(Dispatchers.IO) {
                // The provider's result only supplies the Json decoder; the request itself goes
                // through SecureDnsHttpClient.
                val apiResponse = HttpClientProvider(JpApplication.instance).provide()
                val crashlytics = Firebase.crashlytics
                // Declared outside the try so the finally block can close it whichever path is
                // taken.
                var response: Response? = null
                try {
                    val client = SecureDnsHttpClient.httpClient()
                    val serializedEpisodes: String
                    val request = Request.Builder()
                        .url(url)
                        .build()
                    response = client.newCall(request).execute()
                    // A missing body becomes an empty string, which the isNotBlank check below
                    // turns into null.
                    serializedEpisodes = response.body?.string() ?: ""
                    // cacheSerializer: is just a Json() instance
                    val cacheSerializer = when (apiResponse) {
                        is ApiSuccess -> apiResponse.json
                        is CacheFailure -> {
                            // A CacheFailure passes only when its decodingInterface is an
                            // ApiSuccess; the thrown exception is caught below, giving null.
                            if (apiResponse.decodingInterface !is ApiSuccess) {
                                throw IllegalArgumentException().fillInStackTrace()
                            }
                            (apiResponse.decodingInterface as ApiSuccess).json
                        }
                        else -> throw IllegalArgumentException().fillInStackTrace()
                    }
                    if (serializedEpisodes.isNotBlank()) {
                        try {
                            val episodes: SpreakerShowEpisodes = cacheSerializer.decodeFromString(serializedEpisodes)
                            // Each branch's last expression is the async result, so await returns
                            // these episodes or null.
                            episodes
                        } catch (e: Exception) {
                            crashlytics.setCustomKey("url", url.toString())
                            JPLog.logThrowable(crashlytics, "downloadClassAsync()", e, "")
                            null
                        }
                    } else {
                        null
                    }
                } catch (e: java.lang.Exception) {
                    crashlytics.setCustomKey("url", url.toString())
                    JPLog.logThrowable(crashlytics, "downloadClassAsync", e, "")
                    null
                } finally {
                    // Body and response are both closed quietly so closing cannot throw out of
                    // finally; a null response is skipped.
                    response?.body?.closeQuietly()
                    response?.closeQuietly()
                }
            }
            val downloadedEpisodes = episodesDeferred.await()
            // Null covers blank bodies, decoding failures and network errors alike, so all of them
            // show the same no-internet message.
            if (downloadedEpisodes != null) {
                activity.openSpreakerShowEpisodes(item.getDisplayTitle(activity), downloadedEpisodes)
            } else {
                activity.showErrorMessage(R.string.loading_no_internet)
            }
        } catch (e: Exception) {
            JPLog.logInfo(
                activity.getSimpleClassName(),
                e.toString()
            )
            Firebase.crashlytics.recordException(e)
        }
    }
}
