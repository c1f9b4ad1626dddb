/*
 * Provides Context extensions that load this module's icon drawables by resource id, plus a
 * Drawable extension that tints an icon with the theme's icon color. Every getter goes through
 * getIcon, which uses AppCompatResources so vector drawables also load on older API levels. Each
 * getter returns null when the drawable cannot be loaded.
 */
package icons

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable

import androidx.annotation.DrawableRes

import androidx.appcompat.content.res.AppCompatResources

import no.energiwatch.R.drawable as Drawables

import theme.UiTheme

internal object IconHelper {

    fun Context.getBackIcon(): Drawable? = getIcon(Drawables.uc_ic_arrow_back)

    fun Context.getCheckIcon(): Drawable? = getIcon(Drawables.uc_ic_check_circle_outline)

    fun Context.getCloseIcon(): Drawable? = getIcon(Drawables.uc_ic_close)

    fun Context.getCopyIcon(): Drawable? = getIcon(Drawables.uc_ic_copy)

    fun Context.getExpandIcon(): Drawable? = getIcon(Drawables.uc_ic_expand)

    fun Context.getInfoIcon(): Drawable? = getIcon(Drawables.uc_ic_info)

    fun Context.getNoIcon(): Drawable? = getIcon(Drawables.uc_ic_no)

    fun Context.getYesIcon(): Drawable? = getIcon(Drawables.uc_ic_yes)

    private fun Context.getIcon(@DrawableRes resId: Int): Drawable? =
        AppCompatResources.getDrawable(this, resId)

    fun Drawable.tintDrawable(theme: UiTheme) {
        // When the theme defines no icon color, the drawable keeps its existing filter. Otherwise
        // SRC_IN paints the color over the icon's opaque pixels, keeping its shape.
        theme.colors.iconColor?.let { color ->
            colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }
}
