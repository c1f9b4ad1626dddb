package app.consent.ui

import com.usercentrics.sdk.services.tcf.interfaces.TCFStack

/**
 * A TCF stack; checked when every purpose and special feature in it is.
 */
data class StackProps(
    val stack: TCFStack,
    val checked: Boolean,
)
