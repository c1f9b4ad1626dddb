/*
 * Holds the rows of buttons for portrait and landscape layouts, plus an optional opt-out toggle
 * and a powered-by setting.
 */
package consent

import components.OptOutToggles

internal class ButtonLayoutConfig(
    val poweredBy: PoweredBy? = null,
    val optOutToggle: OptOutToggles? = null,
    val optOutToggleInitialValue: Boolean = false,
    val buttons: List<List<ButtonItem>>,
    val buttonsLandscape: List<List<ButtonItem>>,

)
