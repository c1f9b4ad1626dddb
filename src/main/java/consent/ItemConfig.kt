package consent

import app.consent.ui.CategoryProps

/**
 * A card of a section: what it shows and, optionally, its style, actions, switch and tracking.
 */
data class ItemConfig(
    val storage: LayerItem,
    val customization: CustomizationStyles? = null,
    val actions: List<ButtonConfig>? = null,
    val toggle: SwitchSettings? = null,
    val tracking: TrackingConfig? = null,
) {
    /**
     * A category card: its services' names as description, checked when all are accepted.
     */
    constructor(
        storage: CategoryProps,
        customization: CustomizationStyles?,
        actions: List<ButtonConfig>?,
        toggle: SwitchSettings? = SwitchSettings(null, storage.category.isEssential, storage.checked),
    ) : this(
        LayerItem(
            id = storage.category.categorySlug,
            title = storage.category.label,
            description = storage.services.joinToString { it.name },
            purposeId = null,
            isActive = false,
            trackingId = null,
            checked = storage.checked,
            showToggle = toggle != null,
        ),
        customization,
        actions,
        toggle,
    )
}
