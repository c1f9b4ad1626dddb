/*
 * Creates toggle groups from a card UI or from an id with switch settings.
 */
package toggle

import consent.CardUi
import consent.Consent
import consent.SwitchSettings

internal interface ToggleRegistry {
    val consents : List<Consent>
    fun createToggle(cardUI : CardUi) : ToggleGroup
    fun createToggleWithSettings(id: String, switchSettings: SwitchSettings) : ToggleGroup
    fun reset()
    fun release()
}
