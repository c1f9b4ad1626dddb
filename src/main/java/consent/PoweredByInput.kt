package consent

/**
 * What the "powered by" line is built from.
 */
data class PoweredByInput(val languageCode: String)
