package consent

import app.consent.ui.PurposeProps
import app.consent.ui.VendorProps

/**
 * A TCF purpose, special feature or vendor with the switches it offers and their values.
 */
data class TcfHolder(
    val id: Int,
    val title: String,
    val description: String,
    val illustrations: List<String>,
    val showConsentToggle: Boolean,
    val consentValue: Boolean,
    val showLegitimateInterestToggle: Boolean,
    val legitimateInterestValue: Boolean,
) {
    /** The title the details view is shown under. */
    val detailsModel: String
        get() = title

    constructor(props: VendorProps) : this(
        id = props.vendor.id,
        title = props.vendor.name,
        description = "",
        illustrations = emptyList(),
        showConsentToggle = props.vendor.l().isNotEmpty(),
        consentValue = props.checked,
        showLegitimateInterestToggle = props.vendor.i().isNotEmpty(),
        legitimateInterestValue = props.legitimateInterestChecked,
    )

    /** A special feature has no legitimate-interest switch. */
    constructor(props: PurposeProps, isSpecialFeature: Boolean) : this(
        id = props.purpose.id,
        title = props.purpose.name,
        description = props.purpose.description,
        illustrations = props.purpose.illustrations,
        showConsentToggle = props.purpose.showConsentToggle,
        consentValue = props.checked,
        showLegitimateInterestToggle = !isSpecialFeature && props.purpose.showLegitimateInterestToggle,
        legitimateInterestValue = props.legitimateInterestChecked,
    )
}
