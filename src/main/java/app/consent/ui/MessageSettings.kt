package app.consent.ui

import android.graphics.Typeface

/**
 * Style of the first layer's message; null keeps the default.
 */
data class MessageSettings(
    val alignment: Alignment? = null,
    val font: Typeface? = null,
    val textColor: Int? = null,
    val textSizeInSp: Float? = null,
    val linkTextColor: Int? = null,
)
