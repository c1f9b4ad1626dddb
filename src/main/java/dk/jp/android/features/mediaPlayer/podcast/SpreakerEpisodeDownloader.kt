/*
 * Fetches episode JSON with a blocking OkHttp call through SecureDnsHttpClient and decodes it into
 * SpreakerEpisode. The Json instance used for decoding comes from HttpClientProvider's result.
 * Every failure returns null, and thrown exceptions are logged to Crashlytics with the URL set as
 * a custom key. Because execute() blocks, the caller must be off the main thread.
 */
package dk.jp.android.features.mediaPlayer.podcast

import activityutils.HttpClientProvider
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.spreaker.episode.SpreakerEpisode
import dk.jp.common.JPLog
import dk.jp.common.SecureDnsHttpClient
import serialization.ApiSuccess
import serialization.CacheFailure
import kotlinx.serialization.decodeFromString
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly

/**
 * Downloads a Spreaker episode JSON from the given URL and decodes it.
 * Failures are reported to Crashlytics and yield null.
 */
class SpreakerEpisodeDownloader(
    private val url: HttpUrl
) {

    fun download(): SpreakerEpisode? {
        val jsonFormat = HttpClientProvider(JpApplication.instance).provide()
        val crashlytics = Firebase.crashlytics
        var response: Response? = null
        return try {
            val request = Request.Builder().url(url).build()
            response = SecureDnsHttpClient.httpClient()
                .newCall(request).execute()
            // The body is read fully into memory, and a null body yields a null string.
            val inputString = response.body?.string()

            // An ApiSuccess gives its json directly, and a CacheFailure is unwrapped one level.
            // Anything else throws IllegalArgumentException, which the outer catch turns into
            // null.
            val client = when (val httpClient = jsonFormat) {
                is ApiSuccess -> httpClient.json
                is CacheFailure -> httpClient.decodingInterface.let { apiResponse ->
                    when (apiResponse) {
                        is ApiSuccess -> apiResponse.json
                        else -> throw IllegalArgumentException()
                    }
                }
                else -> throw IllegalArgumentException()
            }
            // A blank or missing body returns null without logging anything.
            if (!inputString.isNullOrBlank()) {
                try {
                    client.decodeFromString<SpreakerEpisode>(inputString)
                } catch (e: Exception) {
                    crashlytics.setCustomKey("url", url.toString())
                    // The tag has parentheses here but not in the outer catch, so logs show
                    // whether decoding or fetching failed.
                    JPLog.logThrowable(crashlytics, "downloadClassAsync()", e, "")
                    null
                }
            } else {
                null
            }
        } catch (e: Exception) {
            crashlytics.setCustomKey("url", url.toString())
            JPLog.logThrowable(crashlytics, "downloadClassAsync", e, "")
            null
        } finally {
            // The body is closed before the response. Both may be null when execute() threw.
            response?.body?.let { it.closeQuietly() }
            response?.let { it.closeQuietly() }
        }
    }
}
