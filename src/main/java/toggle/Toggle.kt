/*
 * Contract for a boolean switch with a change listener and a release step.
 */
package toggle

internal interface Toggle {
    fun setListener(listener: ((enabled: Boolean) -> Unit)?)
    var currentState: Boolean
    fun release()
}
