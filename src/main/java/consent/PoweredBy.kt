package consent

/**
 * The "powered by" line under the buttons, shown in the layer's language.
 */
data class PoweredBy(val languageCode: String)
