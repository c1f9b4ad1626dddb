package consent

import app.consent.ui.PurposeProps
import app.consent.ui.StackProps

/**
 * One card of the TCF first layer: a purpose, special feature or stack. A purpose that belongs to a selected stack
 * is active and shown inside its stack; a stack carries those purposes.
 */
data class LayerItem(
    val id: String,
    val title: String,
    val description: String,
    val purposeId: Int?,
    val isActive: Boolean,
    val trackingId: Int?,
    val checked: Boolean,
    val showToggle: Boolean,
    val purposes: List<PurposeItem> = emptyList(),
) {
    constructor(props: PurposeProps, hideToggles: Boolean) : this(
        id = "purpose_${props.purpose.id}",
        title = props.purpose.name,
        description = props.purpose.description,
        purposeId = props.purpose.id,
        isActive = props.purpose.isPartOfASelectedStack,
        trackingId = props.purpose.id,
        checked = props.checked,
        showToggle = !hideToggles && props.purpose.showConsentToggle,
    )

    constructor(props: StackProps, hideToggles: Boolean, purposes: List<PurposeItem>) : this(
        id = "stack_${props.stack.id}",
        title = props.stack.name,
        description = props.stack.description,
        purposeId = null,
        isActive = false,
        trackingId = props.stack.id,
        checked = props.checked,
        showToggle = !hideToggles,
        purposes = purposes,
    )
}
