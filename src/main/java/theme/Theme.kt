package theme

/**
 * The colours the consent settings define, as hex strings; null where the settings leave them out.
 */
data class Theme(
    val textColor: String? = null,
    val backgroundColor: String? = null,
    val dividerColor: String? = null,
    val iconColor: String? = null,
)
