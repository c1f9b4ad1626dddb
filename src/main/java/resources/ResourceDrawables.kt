package resources

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources

/**
 * Drawable look-up by resource id; null when the resource can't be loaded.
 */
object ResourceDrawables {
    fun getDrawable(context: Context, drawable: Int): Drawable? =
        AppCompatResources.getDrawable(context, drawable)
}
