package consent

/**
 * GDPR options of the consent settings; null when not configured.
 */
data class GdprOptions(
    val displayCmpOnlyToEu: Boolean? = null,
    val reshowPeriodMonths: Int? = null,
)
