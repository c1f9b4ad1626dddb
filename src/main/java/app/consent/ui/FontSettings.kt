package app.consent.ui

import android.graphics.Typeface

/**
 * Font of the consent layers: typeface and base text size.
 */
data class FontSettings(
    val font: Typeface,
    val sizeInSp: Float,
)
