package consent

/**
 * A consent card (a category or service) with the switch it shows, if any.
 */
data class CardUi(
    val id: String,
    val title: String,
    val switchSettings: SwitchSettings?,
)
