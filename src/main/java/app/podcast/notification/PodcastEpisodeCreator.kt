/*
 * Abstract base for creators of podcast episodes: subclasses build the episode and supply its
 * date, and this class provides a helper that fetches a notification bitmap. The helper bridges
 * Glide's future into a coroutine: a child coroutine on the IO dispatcher loads the image and
 * resumes the suspended caller. The caller gets null when the context is null, when the load
 * fails, or when it takes longer than one second. Errors are logged to Crashlytics instead of
 * being thrown.
 */
package app.podcast.notification

import android.content.Context
import android.graphics.Bitmap

import androidx.concurrent.futures.await

import com.bumptech.glide.Glide
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.common.JPLog

import com.bumptech.glide.integration.concurrent.GlideFutures

import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

import no.energiwatch.R

import java.util.Date

abstract class PodcastEpisodeCreator {
    abstract suspend fun createPodcastEpisode(context: Context): PodcastEpisode?

    abstract fun getDate(): Date?

    internal val tag = javaClass.simpleName

    /**
     * Download notification icon image from network.
     */
    suspend fun downloadNotificationImage(context: Context?, uriString: String?): Bitmap? =
        coroutineScope {
            // Because of coroutineScope, the IO job is a child of the caller, so cancelling the
            // caller also cancels the download.
            suspendCancellableCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    if (context == null) {
                        continuation.resume(null)
                        return@launch
                    }

                    val tag = this@PodcastEpisodeCreator.tag
                    val crashlytics = Firebase.crashlytics
                    var bitmap: Bitmap? = null
                    try {
                        val requestBuilderBitmap = Glide.with(context)
                            .asBitmap()
                            .placeholder(R.drawable.ic_logo_simple)
                            .load(uriString)
                            .centerCrop()
                            .override(144, 144)

                        // A timeout throws TimeoutCancellationException, which this catch logs, so
                        // the bitmap stays null.
                        try {
                            // Give up on the image if it takes longer than a second
                            bitmap = withTimeout(1.seconds) {
                                GlideFutures.submit(requestBuilderBitmap).await()
                            }
                        } catch (e: Exception) {
                            JPLog.logThrowable(crashlytics, tag, e, "")
                        }
                    } catch (e: Exception) {
                        JPLog.logThrowable(crashlytics, tag, e, "")
                    }

                    // Every path past the null-context check reaches this resume exactly once,
                    // with null when no image was obtained.
                    continuation.resume(bitmap)
                }

                // This only logs the cancellation cause; the launched child is cancelled through
                // the surrounding scope.
                continuation.invokeOnCancellation { throwable ->
                    throwable?.let { JPLog.logThrowable(Firebase.crashlytics, tag, it) }
                }
            }
        }
}
