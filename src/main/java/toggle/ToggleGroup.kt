/*
 * A Toggle that also holds other toggles, added and removed individually.
 */
package toggle

internal interface ToggleGroup : Toggle {
    fun addToggle(toggle: Toggle)
    fun removeToggle(toggle: Toggle)
}
