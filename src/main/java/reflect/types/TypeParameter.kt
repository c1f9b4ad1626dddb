package reflect.types

interface TypeParameter : Classifier {
    /**
     * The name of the type parameter, e.g. `"T"`.
     */
    val name: String

    /**
     * The bounds of the type parameter.
     */
    val upperBounds : List<TypeRef>

    /**
     * Declaration-site variance: IN for `in T`, OUT for `out T`.
     */
    val variance : Variance
}
