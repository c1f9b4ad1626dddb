package consent.builder

import consent.ButtonConfig
import consent.ButtonItem

/**
 * Lays the buttons out in rows: portrait puts accept all alone on the last row, landscape puts all in one row.
 */
class ButtonsBuilder(
    private val acceptAll: ButtonConfig,
    private val denyAll: ButtonConfig?,
    private val saveSettings: ButtonConfig?,
    private val manageSettings: ButtonConfig? = null,
) {
    private val secondary: List<ButtonItem> = listOfNotNull(manageSettings, saveSettings, denyAll)

    fun buildButtons(): List<List<ButtonItem>> = listOf(secondary, listOf(acceptAll)).filter { it.isNotEmpty() }

    fun buildLandscapeButtons(): List<List<ButtonItem>> = listOf(secondary + acceptAll)
}
