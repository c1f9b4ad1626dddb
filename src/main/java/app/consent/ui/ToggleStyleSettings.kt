package app.consent.ui

/**
 * Colours of the consent switches by state; null keeps the default colour.
 */
data class ToggleStyleSettings(
    val activeBackgroundColor: Int? = null,
    val inactiveBackgroundColor: Int? = null,
    val disabledBackgroundColor: Int? = null,
    val activeThumbColor: Int? = null,
    val inactiveThumbColor: Int? = null,
    val disabledThumbColor: Int? = null,
)
