package consent

/**
 * The details view of a vendor or service: its name and rows.
 */
data class ServiceDetails(
    val title: String,
    val sections: List<DetailRow> = emptyList(),
)
