package consent

/**
 * A switch of a card: what it sets ("consent" or "legitimateInterest"), its label, whether it is locked and its value.
 */
data class ConsentItem(
    val id: String,
    val title: String? = null,
    val disabled: Boolean,
    val value: Boolean,
)
