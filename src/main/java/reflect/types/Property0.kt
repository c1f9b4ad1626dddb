package reflect.types

/** Property whose value is read without a receiver */
interface Property0<out V> : Describable<V>, Function0<V> {
    /**
     * Narrows the descriptor to the no-receiver form, so it is callable with no arguments.
     */
    override val descriptor: Descriptor<V>
    fun get(): V
    interface Descriptor<out V> : Describable.Descriptor<V>, Function0<V>
}
