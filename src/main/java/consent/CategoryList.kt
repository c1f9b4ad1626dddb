package consent

/**
 * The services of a category, as a card's content.
 */
data class CategoryList(val services: List<ServiceDetails>) : SectionItem.Content
