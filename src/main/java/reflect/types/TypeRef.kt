/*
 * Reference to a type: its classifier, type arguments and reification flag.
 */
package reflect.types

interface TypeRef {
    fun getClassifier(): Classifier?
    val isReified : Boolean
    fun getArguments(): List<TypeArgument>
}
