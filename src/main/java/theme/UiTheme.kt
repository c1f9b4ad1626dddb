package theme

/**
 * Colours the consent views are drawn with; null leaves a view's own colour in place.
 */
data class UiTheme(val colors: Colors) {
    data class Colors(
        val textColor: Int?,
        val backgroundColor: Int?,
        val dividerColor: Int,
        val iconColor: Int?,
    )
}
