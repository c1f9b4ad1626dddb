package consent

/**
 * Tracking of a card: the id its events are reported under.
 */
data class TrackingConfig(val cached: Int?)
