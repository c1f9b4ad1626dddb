/*
 * Type-8 content item for web content given as HTML or a URL, which as a MediaBlock builds its own
 * web view. createView inflates the web view layout from the given context. If that throws, it
 * retries with the application context. A second failure is logged to Crashlytics and null is
 * returned.
 */
package quasatix

import android.content.Context
import android.view.LayoutInflater
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.databinding.WebViewBinding
import dk.jp.android.features.webContent.JPWebView
import dk.jp.common.JPLog.Companion.logThrowable
import viewstorage.MediaBlock

class WebViewBlock(val html: String? = null, val url: String? = null, val disableConsentPlaceholder: Boolean = false) : ArticleContentItem, MediaBlock {
    override val type: Int = 8
    override fun createView(selectedContext: Context): JPWebView? {
        return try {
            inflateView(selectedContext)
        } catch (ingore: Exception) {
            try {
                inflateView(selectedContext.applicationContext)
            } catch (e: Exception) {
                // Only the second failure is logged; the first exception is dropped.
                logThrowable(Firebase.crashlytics, "WebContent", e, "")
                null
            }
        }
    }

    /**
     * Inflates with no parent and without attaching, so the caller decides where the returned root
     * goes.
     */
    fun inflateView(selectedContext: Context) =
        WebViewBinding.inflate(
            LayoutInflater.from(selectedContext),
            null,
            false
        ).root

}
