package app.ext

import android.graphics.Color
import logging.AppLogger
import kotlin.math.roundToLong

/**
 * The mask drops the alpha byte, so 0x80FF0000 gives "#FF0000".
 */
fun Int.toHex(): String = String.format("#%06X", 0xFFFFFF and this)

/**
 * Any parse failure is logged and turned into null instead of being thrown.
 */
fun String.parseColorOrNull() = try {
    parseColor()
} catch (t: Throwable) {
    AppLogger.instance().error("Error when parsing color with HEX<$this>", t)
    null
}

/**
 * A missing '#' is added, so "FF0000" and "#FF0000" parse alike.
 */
fun String.parseColor() = if(startsWith("#")) Color.parseColor(this) else Color.parseColor("#$this")

// Puts the alpha as a hex prefix in front of the color, dropping a leading '#'
fun String.withAlpha(alpha: Double) = java.lang.Long.toHexString((alpha * 255).roundToLong())
    .let { if (it.length == 1) "0$it" else it }
    .let { if (this[0] == '#') it + substring(1) else it + this }
