package consent

/**
 * Tracking of a purpose shown inside a stack: the card it belongs to and its tracking id.
 */
data class TrackingApi(val item: LayerItem) {
    val trackingId: Int?
        get() = item.trackingId
}
