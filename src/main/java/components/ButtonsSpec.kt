package components

import consent.ButtonConfig
import consent.ButtonItem

/**
 * The buttons of a CCPA layer: OK, and manage settings where given. Portrait puts OK alone on the last row,
 * landscape puts all in one row.
 */
class ButtonsSpec(
    private val okButton: ButtonConfig,
    private val manageSettingsButton: ButtonConfig? = null,
) {
    val vertical: List<List<ButtonItem>> = listOf(listOfNotNull(manageSettingsButton), listOf(okButton)).filter { it.isNotEmpty() }

    val horizontal: List<List<ButtonItem>> = listOf(listOfNotNull(manageSettingsButton, okButton))
}
