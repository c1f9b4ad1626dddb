package consent

/**
 * A language offered by the consent layers, by its ISO code.
 */
data class Language(val value: String)
