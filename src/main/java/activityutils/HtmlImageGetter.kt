/*
 * Supplies drawables for images in HTML shown in a TextView. getDrawable returns a
 * ResizingDrawable at once, and Glide fills it in later, because that drawable is also the Glide
 * Target. Each Glide callback swaps the inner drawable and resizes both to the TextView's width at
 * the image's aspect ratio. It then reassigns the text so the layout picks up the new height. The
 * wrapper draws only its inner drawable, never the blank bitmap it was built with.
 */
package activityutils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.text.Html
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import com.bumptech.glide.Glide
import com.bumptech.glide.request.Request
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import kotlin.math.roundToInt
import no.energiwatch.R

class HtmlImageGetter(private val textView: TextView) : Html.ImageGetter {
    private fun Drawable.computeSize(): Pair<Int, Int> {
        // Width always comes from the TextView, and height follows the aspect ratio. A 400x200
        // image in a 1080-wide view gives 1080x540; an unmeasured view (width 0) or a height that
        // rounds to 0 gives 1x1.
        val aspectRatio = intrinsicWidth.toFloat() / intrinsicHeight

        val maxWidth = textView.width
        val calculatedHeight = (maxWidth / aspectRatio).roundToInt()
        return if (maxWidth > 0 && calculatedHeight > 0) maxWidth to calculatedHeight else 1 to 1
    }

    private inner class ResizingDrawable(bitmap: Bitmap) :
        BitmapDrawable(textView.context.resources, bitmap), Target<Bitmap> {
        private var placeholder: Drawable? = null

        override fun onLoadStarted(placeholder: Drawable?) {
            setPlaceholder(placeholder)
        }

        override fun onLoadFailed(placeholder: Drawable?) {
            setPlaceholder(placeholder)
        }

        /**
         * Draws only the current inner drawable; the bitmap given to the superclass is never
         * painted.
         */
        override fun draw(canvas: Canvas) {
            placeholder?.draw(canvas)
        }

        override fun removeCallback(cb: SizeReadyCallback) {
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            setPlaceholder(BitmapDrawable(textView.context.resources, resource))
        }

        override fun setRequest(request: Request?) {
        }

        /**
         * Posting defers the read to the TextView's message queue, so the width is read later
         * instead of during the call. It uses the current inner drawable's computed size, or the
         * view's own size when none is set yet.
         */
        override fun getSize(cb: SizeReadyCallback) {
            textView.post {
                val (width, height) = placeholder?.computeSize()
                    ?: (textView.width to textView.height)
                cb.onSizeReady(width, height)
            }
        }

        /**
         * No request is kept on this target, so there is never an earlier request for Glide to
         * find here.
         */
        override fun getRequest(): Request? {
            return null
        }

        override fun onLoadCleared(placeholder: Drawable?) {
            setPlaceholder(placeholder)
        }

        override fun onStart() {
        }

        override fun onStop() {
        }

        override fun onDestroy() {
        }

        /**
         * Null drawables from Glide are ignored, so the last non-null drawable stays visible.
         */
        private fun setPlaceholder(placeholder: Drawable?) {
            placeholder?.let {
                this.placeholder = it
                resizeTo(it)
            }
        }

        private fun resizeTo(placeholder: Drawable) {
            val (width, height) = placeholder.computeSize()
            // Rebounds only when the width or the height changed, which keeps the text from being
            // reassigned on every callback.
            if (this.bounds.right != textView.width || this.bounds.bottom != height) {
                this.setBounds(0, 0, textView.width, height)

                val cx = (this.bounds.right / 2f).roundToInt()
                val half = (width / 2f).roundToInt()
                // Centres the inner drawable horizontally inside the full-width bounds. With a
                // view 1080 wide and an inner width of 1080, cx is 540 and half is 540, so it
                // spans 0 to 1080.
                placeholder.setBounds(cx - half, 0, cx + half, height)
                // Re-set the same text so the TextView picks up the new bounds
                textView.text = textView.text
            }
        }
    }

    /**
     * The resource must inflate to a LayerDrawable with the logo layer, or the cast fails. Its
     * computed size sets the size of the blank bitmap. Glide gets the same drawable as its
     * placeholder, so onLoadStarted installs it and sizes the wrapper before the real image
     * arrives.
     */
    override fun getDrawable(source: String): Drawable {
        val context = textView.context
        // Placeholder (this is replaced with the attached drawable on calling into)
        val drawable = AppCompatResources.getDrawable(context, R.drawable.image_placeholder_default)
        (drawable as LayerDrawable).apply {
            findDrawableByLayerId(R.id.logo_simple_white).level = 100
        }
        val (width, height) = drawable.computeSize()
        // This is the resource that is being wrapped (via resizeTo) until actual response arrives
        val bitmap = Bitmap.createBitmap(
            textView.resources.displayMetrics,
            width,
            height,
            Bitmap.Config.ARGB_8888
        )

        val wrappingDrawable = ResizingDrawable(bitmap)
        val builder = Glide.with(textView).asBitmap().load(source).placeholder(drawable)
        builder.into(wrappingDrawable)
        return wrappingDrawable
    }
}
