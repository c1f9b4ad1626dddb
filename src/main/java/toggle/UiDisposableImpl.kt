package toggle

import consent.CardUi
import consent.Consent
import consent.SwitchSettings

/**
 * Keeps one toggle group per card id for as long as a layer is shown; its consents are the groups' states.
 */
internal class UiDisposableImpl : ToggleRegistry {
    private val groups = linkedMapOf<String, ToggleGroup>()

    override val consents: List<Consent>
        get() = groups.map { (id, group) -> Consent(id, group.currentState) }

    override fun createToggle(cardUI: CardUi): ToggleGroup =
        groups.getOrPut(cardUI.id) { ToggleManager(cardUI.switchSettings?.currentValue ?: false) }

    override fun createToggleWithSettings(id: String, switchSettings: SwitchSettings): ToggleGroup =
        groups.getOrPut(id) { ToggleManager(switchSettings.currentValue) }

    override fun reset() {
        groups.values.forEach { it.release() }
        groups.clear()
    }

    override fun release() = reset()
}
