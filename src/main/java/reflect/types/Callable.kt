/*
 * Declares a named object invoked with any arguments, returning R.
 */
package reflect.types

interface Callable<out R> {
    val name: String

    fun call(vararg args: Any?): R
}
