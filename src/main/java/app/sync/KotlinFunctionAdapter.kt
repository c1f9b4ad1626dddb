/*
 * Wraps a Kotlin lambda as a java.util.function.Function so Java streams can call it.
 */
package app.sync

internal class KotlinFunctionAdapter<E, R>(private val function: (E) -> R): java.util.function.Function<E, R> {
  override fun apply(data: E): R = function(data)
}
