/*
 * Keeps a group of toggles in sync with one shared boolean state. Setting currentState pushes the
 * new value to every member through ObservableState. A member's own change comes back through
 * onStateChange, which updates the shared state and then calls the outer listener. Only toggles
 * added through addToggle are kept in sync.
 */
package toggle

import app.ext.addIfAbsent
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class ToggleManager(currentState: Boolean) : ToggleGroup {

    private var listener: ((Boolean) -> Unit) = {}
    private val toggles: MutableList<Toggle> = mutableListOf()

    override fun setListener(listener: ((Boolean) -> Unit)?) {
        this.listener = listener ?: {}
    }
    override var currentState: Boolean by ObservableState(currentState, this)

    override fun release() {
        toggles.forEach(Toggle::release)
        toggles.clear()
        listener = {}
    }

    override fun addToggle(toggle: Toggle) {
        // The addIfAbsent result gates the setup, so adding a duplicate neither re-syncs it nor
        // replaces its listener.
        if(toggles::addIfAbsent.invoke(toggle)) {
            if (currentState != toggle.currentState) {
                toggle.currentState = currentState
            }
            toggle.setListener(this::onStateChange)
        }
    }

    override fun removeToggle(toggle: Toggle) {
        // The listener is detached first, so the removed toggle no longer feeds its state back
        // into the group.
        toggle.setListener(null)
        toggles.remove(toggle)
    }

    fun onStateChange(state: Boolean) {
        currentState = state
        listener(state)
    }

    // Propagates a changed state to every registered toggle
    private class ObservableState(
        initialValue: Boolean, private val manager: ToggleManager
    ) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) {
                manager.toggles.forEach {
                    // Members already at the new value are skipped, which avoids redundant setter
                    // calls.
                    if (it.currentState != newValue) {
                        it.currentState = newValue
                    }
                }
            }
        }
    }
}
