/*
 * Property read from a receiver of type T, also callable as a one-argument function.
 */
package reflect.types

interface Prop<T : Any, out V> : Describable<V>, Function1<T, V> {
    override val descriptor: Descriptor<T, V>
    fun get(receiver: T): V
    interface Descriptor<T : Any, out V> : Describable.Descriptor<V>, Function1<T, V>
}
