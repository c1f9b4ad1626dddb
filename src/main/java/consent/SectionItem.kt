package consent

import app.consent.ui.CategoryProps
import com.usercentrics.sdk.services.tcf.interfaces.TCFFeature

/**
 * A card of the second layer: title, optional description, content and switches.
 */
data class SectionItem(
    val id: String,
    val title: String,
    val description: String?,
    val content: Content?,
    val toggles: List<ConsentItem>,
) {
    /** A TCF purpose, special feature or vendor with its legal-basis switches. */
    constructor(holder: TcfHolder, content: Content, legalBases: List<ConsentItem>?) :
        this("tcf_${holder.id}", holder.title, null, content, legalBases.orEmpty())

    /** A TCF feature or special purpose: information only. */
    constructor(feature: TCFFeature) :
        this("feature_${feature.id}", feature.name, null, PurposeList(feature.description, feature.illustrations), emptyList())

    /** A category with its services; its switch is locked for essential categories. */
    constructor(props: CategoryProps, content: CategoryList, description: String?) : this(
        props.category.categorySlug,
        props.category.label,
        description,
        content,
        listOf(ConsentItem(id = "consent", disabled = props.category.isEssential, value = props.checked)),
    )

    constructor(service: ConsentService, toggle: ConsentItem?, content: DetailsWrapper) :
        this(service.id, service.name, null, content, listOfNotNull(toggle))

    sealed interface Content
}
