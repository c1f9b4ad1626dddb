/*
 * Property on receiver T, also writable through a two-argument accessor.
 */
package reflect.types

interface MutableProp<T : Any, V : Any> : Prop<T, V>, Setter<V> {
    override fun accessor(): Accessor<T, V>

    interface Accessor<T : Any, V : Any> : Setter.Accessor<V>, Function2<T, V, Unit>
}
