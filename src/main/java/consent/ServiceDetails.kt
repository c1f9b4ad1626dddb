package consent

/**
 * The details view of a vendor or service: its name and rows.
 */
data class ServiceDetails(
    val title: String,
    val sections: List<DetailRow> = emptyList(),
) {
    /** A service's details: its storage row, if any. */
    constructor(service: ConsentService, storage: DetailRow? = null) : this(service.name, listOfNotNull(storage))
}
