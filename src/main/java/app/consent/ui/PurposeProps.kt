package app.consent.ui

import com.usercentrics.sdk.services.tcf.interfaces.TCFPurpose

/**
 * A TCF purpose or special feature with its consent and legitimate-interest state.
 */
data class PurposeProps(
    val purpose: TCFPurpose,
    val checked: Boolean,
    val legitimateInterestChecked: Boolean,
)
