package theming

import android.graphics.Color

/**
 * Colours of the consent layers.
 */
data class UiTheme(val textColor: Int, val backgroundColor: Int, val accentColor: Int) {
    companion object {
        private val DEFAULT = UiTheme(Color.BLACK, Color.WHITE, Color.rgb(0, 87, 155))

        /** The app's own theme wins over the settings' theme; without either the default is used. */
        fun fromTheme(consentTheme: UiTheme?, customTheme: UiTheme?): UiTheme = customTheme ?: consentTheme ?: DEFAULT
    }
}
