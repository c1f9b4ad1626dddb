package activityutils

import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.core.content.ContextCompat
import dk.jp.android.app.JpApplication
import no.energiwatch.R

/**
 * SectionColors offers methods that conditionally apply section colors
 * based on a boolean flag stored in resources
 */
class SectionColors {

    companion object ColorResolver {

        fun resolveColor(metaDataColorString: String?, useColor: Boolean = false): Int {
            val context = JpApplication.appContext
            val useSectionColors = context.resources.getBoolean(R.bool.use_section_colors)
            // Use default color from resources unless a section color applies.
            var color = ContextCompat.getColor(context, R.color.colorPrimary)
            // A section color applies when either useColor or the resource flag allows it and a
            // string is given; otherwise colorPrimary is used.
            if ((useColor || useSectionColors) && metaDataColorString != null) {
                // When parseColorOrNull yields null, the default color stays.
                metaDataColorString.parseColorOrNull()?.let { color = it.toInt() }
            }
            return color
        }

        fun applyDividerColor(res: Resources, divider: View, color: Int) {
            // Only the resource flag controls this; there is no per-call override as in
            // resolveColor.
            if (res.getBoolean(R.bool.use_section_colors)) {
                // SRC replaces the divider's pixels with the color. divider.background must not be
                // null.
                divider.background.colorFilter =
                    PorterDuffColorFilter(color, PorterDuff.Mode.SRC)
                divider.requestLayout()
            }
        }
    }
}
