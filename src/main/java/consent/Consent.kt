package consent

/**
 * The state of one consent switch, by its id.
 */
data class Consent(
    val id: String,
    val status: Boolean,
)
