package consent

/**
 * A purpose listed inside a stack card.
 */
data class PurposeItem(
    val title: String,
    val trackingConfig: TrackingApi,
)
