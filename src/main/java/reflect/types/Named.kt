package reflect.types

interface Named {
    val name: String

    /**
     * Separates the receiver slots of a callable from its parenthesised values. A member extension
     * has both INSTANCE and EXTENSION_RECEIVER.
     */
    enum class ParameterKind {
        /** Parameter is the instance ("this") needed to call the method */
        INSTANCE,

        /**
         * Parameter is the extension receiver of the extension property or function.
         *
         ```
         // In this example, the extension receiver has type `Int`:
         fun Int.foo() {}

         // In this example, the extension receiver has type `String`:
         val String.bar: Int get() = length
         ```
         */
        EXTENSION_RECEIVER,

        /** Value parameter (one declared in the parentheses) */
        VALUE
    }
}
