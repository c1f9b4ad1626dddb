package consent

import app.consent.ui.ButtonSettings

/**
 * A button with its label, its action and an optional custom style.
 */
data class ButtonConfig(
    override val title: String,
    override val action: ButtonAction,
    val styles: ButtonSettings? = null,
) : ButtonItem
