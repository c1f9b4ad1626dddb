/*
 * Describes an image source in one of four forms: a URL, a Drawable, a Bitmap or a drawable
 * resource id. Each form is a data class, so equality compares the wrapped value.
 */
package app.consent.ui

import android.graphics.Bitmap
import android.graphics.drawable.Drawable

sealed class Image {
    data class ImageUrl(val imageUrl: String) : Image() {
        companion object {
            // Missing or blank URLs yield no image.
            fun fromUrl(imageUrl: String?): Image? {
                return imageUrl?.let { if (it.isBlank()) null else ImageUrl(it) }
            }
        }
    }

    data class ImageDrawable(val drawable: Drawable) : Image()
    data class ImageBitmap(val bitmap: Bitmap) : Image()

    data class ImageDrawableId(val drawableResId: Int) : Image()
}
