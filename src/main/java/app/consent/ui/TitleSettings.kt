package app.consent.ui

import android.graphics.Typeface

/**
 * Style of the first layer's title; null keeps the default.
 */
data class TitleSettings(
    val alignment: Alignment? = null,
    val font: Typeface? = null,
    val textColor: Int? = null,
    val textSizeInSp: Float? = null,
)
