package predefined

import configuration.PredefinedUiConfig
import core.UiHolder
import listeners.PredefinedUiListener

/**
 * The consent layers on screen: the settings id and layout they show and the listener bound to the SDK instance.
 */
object PredefinedUi {
    var shown: Triple<String, String, PredefinedUiListener>? = null
        private set

    fun show(settingsId: String, style: String, listener: PredefinedUiListener) {
        shown = Triple(settingsId, style, listener)
    }

    fun clear() {
        shown = null
    }
}

/** What the SDK hands over once the layers' model is loaded. */
class PredefinedUiHolder(private val uiHolder: UiHolder, private val config: PredefinedUiConfig?) {
    fun getUiHolder(): UiHolder = uiHolder

    fun getConfig(): PredefinedUiConfig? = config
}
