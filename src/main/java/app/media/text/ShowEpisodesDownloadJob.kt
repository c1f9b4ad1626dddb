/*
 * Requests the given URL synchronously through SecureDnsHttpClient and decodes the body into
 * SpreakerShowEpisodes with a kotlinx Json taken from HttpClientProvider. Returns the decoded
 * value on success and null on a missing or blank body or any exception. Each exception is
 * reported to Crashlytics with the URL.
 */
package app.media.text

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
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

suspend fun showEpisodesDownloadJob(url: HttpUrl): SpreakerShowEpisodes? {
    val hcProvider = (HttpClientProvider(JpApplication.appContext))
    val cacheProvider = hcProvider.provide()
    val crashlytics: FirebaseCrashlytics? = Firebase.crashlytics

    // Nullable and kept outside the try so the finally block can release it even when execute() or
    // a later step throws.
    var response: Response? = null

    try {
        val request = Request.Builder()
            .url(url)
            .build()

        response = SecureDnsHttpClient.httpClient().newCall(request).execute()
        val json = response.body?.string()
        // The response is already read by now, so a provider result that is neither ApiSuccess nor
        // a CacheFailure wrapping one throws after the network call and yields null.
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
        // Blank bodies, such as whitespace only, fall through to the null return without any log
        // entry.
        if (json !== null && !json.isBlank()) {
            try {
                val deserialize = sClassFetchResponse.serializersModule
                val klass = deserialize.serializer<SpreakerShowEpisodes>()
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
        response?.body?.let { it.closeQuietly() }
        response?.let { it.closeQuietly() }
    }
    return null
}
