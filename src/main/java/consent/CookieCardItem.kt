package consent

/**
 * One card of the cookie dialog: a title over its lines.
 */
data class CookieCardItem(
    val title: String,
    val items: List<String>,
)
