package components

import consent.OptOutToggleConfig

/**
 * The CCPA opt-out switch under the buttons, shown in the layer's language.
 */
data class OptOutToggles(val languageCode: String) {
    companion object {
        fun create(config: OptOutToggleConfig): OptOutToggles = OptOutToggles(config.languageCode)
    }
}
