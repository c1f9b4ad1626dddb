/*
 * Loads images into ImageViews with Glide from either an https URL or a data:image base64 string;
 * loadSource prefers the URI when both are present. load adds a placeholder, optional fitting and
 * a width override. Its listener retries once, after an OutOfMemoryError (200 ms) or when the
 * image's aspect ratio differs from the target's (50 ms), and it passes shouldRetryOOM = false so
 * the retry cannot retry again. loadImageNoPlaceholder skips those extras and only makes the view
 * visible. requestManager scopes requests to the activity when one can be found.
 */
package activityutils

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.util.Base64
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import config.AppConfig
import dk.jp.common.JPLog
import no.energiwatch.R

/**
 * Hides the view when there is no usable source; otherwise any exception while building the
 * request is logged and the view is left unchanged.
 */
fun ImageView.load(
    url: String?,
    fitToWidth: Boolean = true,
    placeHolder: Int = R.drawable.image_placeholder_default,
    shouldRetryOOM: Boolean = true
) {
    if (url == null) {
        this.visibility = View.GONE
        return
    }

    val uri = url.toHttpsUri()
    // The regex matches only data:image base64 strings, so at most one of these is normally
    // non-null.
    val imageByteArray = base64EncodedImageSourceToByteArray(url)

    if (uri == null && imageByteArray == null) {
        this.visibility = View.GONE
        return
    }
    // The width override is read once, at call time. A view not yet laid out (width 0) loads at
    // SIZE_ORIGINAL; height is always SIZE_ORIGINAL.
    try {
        // Placeholder (this is replaced with the attached drawable on calling into)
        val placeholderDrawable = AppCompatResources.getDrawable(context, placeHolder)

        // Create the request with appropriate source (URI or ByteArray)
        val request = requestManager
            .loadSource(uri, imageByteArray)
            .applyFit(fitToWidth, scaleType)
            .placeholder(placeholderDrawable)


        // First try to use explicit layout measurements if available
        val explicitWidth = if (width > 0) width else Target.SIZE_ORIGINAL

        // Apply size constraints
        request.override(explicitWidth, Target.SIZE_ORIGINAL)
            .listener(object : RequestListener<Drawable> {
                // Returning false lets Glide deliver the failure to the target as usual; returning
                // true means this listener handled it.
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failure without an exception, or a context with no activity, falls back to
                    // Glide's default handling.
                    e ?: return false
                    // Handle OutOfMemoryError by retrying with a delayed reload
                    val mainHandler = this@load.context.activityOrNull?.mainLooper ?: return false

                    // Only an OutOfMemoryError among the root causes triggers the retry path; any
                    // other cause returns false.
                    e.rootCauses.firstOrNull { it is OutOfMemoryError }?.let {
                        if (shouldRetryOOM) {
                            val crashlytics = Firebase.crashlytics
                            val message = "we got the OutOfMemoryError retrying, see the exception"
                            JPLog.logDebug("ImageView.load", message)
                            crashlytics.log(message)
                            JPLog.logThrowable(crashlytics, "ImageView.load", e)

                            // Posts the reload on the activity's main looper after 200 ms, logging
                            // to Crashlytics first so the OOM stays visible.
                            Handler(mainHandler).postDelayed({
                                // Retry with shouldRetryOOM = false to avoid infinite recursion
                                load(
                                    url,
                                    fitToWidth,
                                    placeHolder,
                                    shouldRetryOOM = false
                                )
                            }, 200)
                            return true
                        }
                        return false
                    }
                    return false
                }

                // Compares the image's height/width ratio with the target's. For example, an
                // 800x400 image (0.5) in a 1080x1080 target (1.0) schedules one reload. This runs
                // only on the first attempt and only when an activity is found.
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // This becomes true only if getSize calls back before this method returns.
                    // True stops Glide from setting this resource on the target.
                    var returnValue = false

                    val looper = this@load.context.activityOrNull?.mainLooper
                    if (looper != null && shouldRetryOOM) {
                        val ratio = resource?.let {
                            it.intrinsicHeight / it.intrinsicWidth.toDouble()
                        }

                        target?.getSize { width, height ->
                            if (ratio != height / width.toDouble()) {
                                // The request is captured when the reload is scheduled, so a view
                                // rebound to another request in the meantime is not reloaded.
                                val pendingRequest = target?.request
                                Handler(looper).postDelayed({
                                    // Skip when the view has since been bound to another request
                                    if (target?.request !== pendingRequest) return@postDelayed
                                    // Retry with shouldRetryOOM = false to avoid infinite recursion
                                    load(url, fitToWidth, placeHolder, shouldRetryOOM = false)
                                }, 50)
                                returnValue = true
                            }
                        }
                    }
                    // The view is made visible on success whether or not a reload was scheduled.
                    this@load.visibility = View.VISIBLE
                    return returnValue
                }
            })
            .into(this)
    } catch (e: java.lang.Exception) {
        JPLog.logThrowable(Firebase.crashlytics, "ImageView.load", e)
    }
}

/**
 * Returns without touching visibility when the URL is null, cannot become an https URL, or article
 * images are hidden by config. One fixed URL is shown from a bundled drawable instead of being
 * downloaded.
 */
fun ImageView.loadArticleImage(url: String?) {
    url ?: return
    val baseUrl = url.asHttpsUrlStringOrNull() ?: return
    if (AppConfig.hideArticleImages) {
        return
    }
    if (url == "https://partner.example/commonimg/articlePartnerLogos/partner_logo.png") {
        this.visibility = View.VISIBLE
        this.setImageResource(R.drawable.crosspublished_finans)
    } else {
        loadImageNoPlaceholder(baseUrl)
    }
}

/**
 * Uses the same source rules as load but with no placeholder, fitting or size override. The view
 * becomes visible on success and on failure, and false leaves Glide's normal handling in place.
 */
fun ImageView.loadImageNoPlaceholder(
    url: String?
) {
    if (url == null) {
        this.visibility = View.GONE
        return
    }

    val uri = url.toHttpsUri()
    val imageByteArray = base64EncodedImageSourceToByteArray(url)

    if (uri == null && imageByteArray == null) {
        this.visibility = View.GONE
        return
    }

    try {
        // Create the request with appropriate source (URI or ByteArray)
        val request = requestManager.loadSource(uri, imageByteArray)

        request.listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                this@loadImageNoPlaceholder.visibility = View.VISIBLE
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                this@loadImageNoPlaceholder.visibility = View.VISIBLE
                return false
            }
        }).into(this)
    } catch (e: Exception) {
        JPLog.logThrowable(Firebase.crashlytics, "ImageView.loadWithoutPlaceholder", e)
    }
}

/**
 * CENTER_CROP maps to centerCrop, and any other or null scale type maps to fitCenter; with fit
 * false the builder is returned unchanged.
 */
fun RequestBuilder<Drawable>.applyFit(
    fit: Boolean,
    scaleType: ImageView.ScaleType?,

    ): RequestBuilder<Drawable> {
    return if (fit) {
        if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            centerCrop()
        } else {
            fitCenter()
        }
    } else {
        this
    }
}

/**
 * Both callers rule out a null URI and null bytes together before calling this.
 */
fun RequestManager.loadSource(
    imageUri: Uri?,
    imageByteArray: ByteArray?
): RequestBuilder<Drawable> {
    return if (imageUri != null) {
        load(imageUri)
    } else {
        load(imageByteArray)
    }
}

/**
 * Group 2 is everything after the comma in "data:image/<type>;base64,<payload>". The match is
 * case-insensitive and not anchored, so a non-matching string returns null. Decoding errors are
 * logged, and null is returned.
 */
fun base64EncodedImageSourceToByteArray(imageSource: String?): ByteArray? =
    imageSource?.let { source ->
        try {
            Regex(
                "data:image/(.+);base64,(.+)",
                RegexOption.IGNORE_CASE
            )
                .find(source)?.groups?.let { result ->
                    val base64Content = result[2]
                    base64Content?.value
                }?.let { encodedContent ->
                    Base64.decode(encodedContent, Base64.DEFAULT)
                }
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, "base64EncodedImageSourceToByteArray", e, "")
            null
        }
    }

/**
 * Uses an activity-scoped Glide manager when the context resolves to an activity, otherwise one
 * tied to the view.
 */
val ImageView.requestManager: RequestManager
    get() {
        val activity = context.activityOrNull
        return (if (activity != null) Glide.with(activity) else null) ?: Glide.with(this)
    }
