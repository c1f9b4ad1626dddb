package consent

/**
 * What the CCPA opt-out switch is built from.
 */
data class OptOutToggleConfig(val languageCode: String)
