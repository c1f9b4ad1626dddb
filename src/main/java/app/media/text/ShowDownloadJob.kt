/*
 * Fetches the given URL and turns its JSON body into a SpreakerShow, or null. The decoder comes
 * from the result of HttpClientProvider's provide(), and it is chosen only after the response
 * arrives. Decode errors and request or decoder-selection errors are both caught, logged to
 * Crashlytics with the URL as a custom key, and end in null.
 */
package app.media.text

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.spreaker.show.SpreakerShow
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

suspend fun showDownloadJob(url: HttpUrl): SpreakerShow? {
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
        // ApiSuccess yields its json directly; CacheFailure is accepted only when its
        // decodingInterface is an ApiSuccess. Any other case throws, and the outer catch logs it.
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
        if (json !== null && !json.isBlank()) {
            try {
                val deserialize = sClassFetchResponse.serializersModule
                val klass = deserialize.serializer<SpreakerShow>()
                val sClass = sClassFetchResponse.decodeFromString(klass, json)
                return sClass
            } catch (e: Exception) {
                crashlytics?.setCustomKey("url", url.toString())
                // The tag with parentheses marks a decode failure; the outer catch uses the tag
                // without them for everything else.
                JPLog.logThrowable(crashlytics, "downloadClassAsync()", e, "")
            }
        }
    } catch (e: Exception) {
        crashlytics?.setCustomKey("url", url.toString())
        JPLog.logThrowable(crashlytics, "downloadClassAsync", e, "")
    } finally {
        // Runs on every exit path, including the early return after decoding.
        response?.body?.let { it.closeQuietly() }
        response?.let { it.closeQuietly() }
    }
    return null
}
