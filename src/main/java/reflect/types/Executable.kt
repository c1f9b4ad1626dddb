/*
 * Callable that is also usable as a Kotlin function returning R.
 */
package reflect.types

interface Executable<out R> : Callable<R>, Function<R>
