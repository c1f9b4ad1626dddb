/*
 * Converts between TriState and Boolean; UNINITIALIZED converts to false, just like FALSE.
 */
package activityutils

fun TriState.toBoolean(): Boolean = this == TriState.TRUE
fun Boolean.toMultilevelLogic(): TriState {
    return if (this) TriState.TRUE else TriState.FALSE
}
