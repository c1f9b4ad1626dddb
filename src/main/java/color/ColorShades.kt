/*
 * Derives hex shades from one base hex color. toShadedColor parses the base and returns it
 * unchanged as the full shade, plus three mixes with white at weights 0.8, 0.16 and 0.02. lighten
 * instead adds a fixed amount to each channel.
 */
package color

import com.usercentrics.sdk.ui.color.UsercentricsShadedColor
import kotlin.math.floor

object ColorShades {
    private val white = Color(255, 255, 255)

    fun toShadedColor(baseHexColor: String): UsercentricsShadedColor {
        val baseColor = Color.parse(baseHexColor)
        val shade100 = baseColor.toHex()
        val shade80 = mixWithWhite(baseColor, 0.8)
        val shade16 = mixWithWhite(baseColor, 0.16)
        val shade2 = mixWithWhite(baseColor, 0.02)
        return UsercentricsShadedColor(shade100, shade80, shade16, shade2)
    }

    private fun mixWithWhite(baseColor: Color, percentage: Double): String {
        // The arithmetic reduces to the percentage itself. For example, at 0.02 a channel of 0
        // becomes floor(0 * 0.02 + 255 * 0.98) = floor(249.9) = 249.
        val finalPercentage = ((percentage * 2.0) - 1.0 + 1.0) / 2.0
        val scaleWhite = 1.0 - finalPercentage
        val r = (floor((baseColor.red * finalPercentage) + (white.red * scaleWhite))).toInt()
        val b = (floor((baseColor.blue * finalPercentage) + (white.blue * scaleWhite))).toInt()
        val g = (floor((baseColor.green * finalPercentage) + (white.green * scaleWhite))).toInt()
        val rgbColor = Color(r, g, b)
        return rgbColor.toHex()
    }

    fun lighten(baseHexColor: String, amount: Double): String {
        val color = Color.parse(baseHexColor)
        // amount is a fraction of 255: red 200 with 0.1 gives 225.5, which stays under the cap of
        // 255 and truncates to 225.
        val diff = amount * 255.0
        val r = minOf(255.0, color.red + diff)
        val g = minOf(255.0, color.green + diff)
        val b = minOf(255.0, color.blue + diff)
        val rInt = r.toInt()
        val gInt = g.toInt()
        val bInt = b.toInt()
        val rgbColor = Color(rInt, gInt, bInt)
        return rgbColor.toHex()
    }
}
