package reflect.types

/**
 * Property-like callable; its descriptor reads values of the same type V.
 */
interface Describable<out V> : Callable<V> {
    /** Returns this property's [Descriptor] */
    val descriptor: Descriptor<V>

    /** Accessor that knows the [Describable] it belongs to. */
    interface Owned<out T> {
        fun owner(): Describable<T>
    }

    /** Callable read accessor of a [Describable]. */
    interface Descriptor<out V> : Owned<V>, Executable<V>
}
