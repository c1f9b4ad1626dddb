package consent

/**
 * A vendor's or service's details, as a card's content.
 */
data class DetailsWrapper(val details: ServiceDetails) : SectionItem.Content
