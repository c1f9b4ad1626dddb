// Stand-in for the Usercentrics SDK's themed views (not served); B(theme) is the name the app's code calls.
package com.usercentrics.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import theme.UiTheme

open class UCTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    /** Takes the theme's text colour, if it has one. */
    fun B(theme: UiTheme) {
        theme.colors.textColor?.let { setTextColor(it) }
    }
}

open class UCImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs)
