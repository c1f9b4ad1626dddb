package consent

/**
 * The message of a layer and the labels of its services and privacy manager buttons.
 */
data class LayoutConfig(
    val message: String,
    val ccpaMessage: String,
    val services: String,
    val privacyManager: String,
)
