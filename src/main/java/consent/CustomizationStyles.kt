package consent

import app.consent.ui.ButtonSettings

/**
 * Custom styles of the layers; a null button style keeps the default.
 */
data class CustomizationStyles(val buttonStyles: ButtonStyles = ButtonStyles()) {
    data class ButtonStyles(
        val acceptAll: ButtonSettings? = null,
        val denyAll: ButtonSettings? = null,
        val manageSettings: ButtonSettings? = null,
        val saveSettings: ButtonSettings? = null,
    )
}
