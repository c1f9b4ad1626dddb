package consent

/**
 * A consent switch: its current value and whether the user may change it.
 */
data class SwitchSettings(
    val label: String?,
    val disabled: Boolean,
    val currentValue: Boolean,
)
