/*
 * Downloads a JSON document from the given URL and decodes it into a SpreakerEpisode, using the
 * kotlinx Json instance drawn from the HttpClientProvider result. The request runs first, then a
 * decoder is picked, then a non-blank body is decoded. Every failure is logged to Crashlytics with
 * the URL and turns into a null result.
 */
package app.media.text

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.spreaker.episode.SpreakerEpisode
import dk.jp.common.JPLog
import dk.jp.common.SecureDnsHttpClient
import kotlinx.serialization.serializer
import activityutils.HttpClientProvider
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly
import serialization.ApiSuccess
import serialization.CacheFailure

suspend fun episodeDownloadJob(url: HttpUrl): SpreakerEpisode? {
    val hcProvider = (HttpClientProvider(JpApplication.appContext))
    val cacheProvider = hcProvider.provide()
    val crashlytics: FirebaseCrashlytics? = Firebase.crashlytics

    var response: Response? = null

    try {
        val request = Request.Builder()
            .url(url)
            .build()

        response = SecureDnsHttpClient.httpClient().newCall(request).execute()
        val json = response.body?.string()
        // Picks the Json decoder: an ApiSuccess gives its own, and a CacheFailure must wrap an
        // ApiSuccess in decodingInterface. In any other case the thrown IllegalArgumentException
        // reaches the outer catch, and the function returns null.
        val sClassFetchResponse = when (cacheProvider) {
            is ApiSuccess -> {
                cacheProvider.json
            }
            is CacheFailure -> {
                val leftMost =
                    cacheProvider.decodingInterface as? ApiSuccess ?: throw IllegalArgumentException().fillInStackTrace()
                val candidate1 = leftMost.json
                candidate1
            }

            else -> throw IllegalArgumentException().fillInStackTrace()
        }
        // A null or blank body skips decoding and returns null without logging; any non-blank body
        // is decoded whatever the status code.
        if (json !== null && !json.isBlank()) {
            try {
                val deserialize = sClassFetchResponse.serializersModule
                val klass = deserialize.serializer<SpreakerEpisode>()
                val sClass = sClassFetchResponse.decodeFromString(klass, json)

                return sClass
            } catch (e: Exception) {
                crashlytics?.setCustomKey("url", url.toString())
                JPLog.logThrowable(crashlytics, "downloadClassAsync()", e, "")
            }
        }
    } catch (e: Exception) {
        crashlytics?.setCustomKey("url", url.toString())
        JPLog.logThrowable(crashlytics, "downloadClassAsync", e, "")
    } finally {
        // Closes body and response quietly on every exit path, including the early return.
        response?.body?.let { it.closeQuietly() }
        response?.let { it.closeQuietly() }
    }
    return null
}
