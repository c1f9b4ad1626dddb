/*
 * Describable with an accessor whose execution writes the value and returns Unit.
 */
package reflect.types

interface Setter<V> : Describable<V> {
    fun accessor(): Accessor<V>

    interface Accessor<V> : Describable.Owned<V>, Executable<Unit>
}
