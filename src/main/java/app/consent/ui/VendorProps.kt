package app.consent.ui

import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor

/**
 * A TCF vendor with its consent and legitimate-interest state.
 */
data class VendorProps(
    val vendor: TCFVendor,
    val checked: Boolean,
    val legitimateInterestChecked: Boolean,
)
