/*
 * Declaration and classifier for a class, with nullable simple and qualified names.
 */
package reflect.types

interface ClassType<out T : Any> : Declaration, Classifier {
    fun simpleName(): String?
    fun qualifiedName(): String?
}
