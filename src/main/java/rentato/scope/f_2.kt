/*
 * Defines hooks that each take a resolver context and a class descriptor. Four of them, g, b, c
 * and a, append into a collection owned by the caller, three of them taking a name. The other
 * three, d, e and f, return name lists. The companion exposes an empty composite whose calls add
 * nothing.
 */
package rentato.scope

import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.name.Name

interface f_2 {
    fun g(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableList<ClassDescriptor>,
    )

    fun b(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<SimpleFunctionDescriptor>,
    )

    fun c(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<SimpleFunctionDescriptor>,
    )

    fun a(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        result: MutableList<ClassConstructorDescriptor>,
    )

    fun d(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
    ): List<Name>

    fun e(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
    ): List<Name>

    fun f(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
    ): List<Name>

    /**
     * The companion is named a_2, like the composite class in this package.
     */
    companion object a_2 {
        // The fully qualified name is needed to reach the class a_2 rather than this companion,
        // and an empty list yields a no-op instance.
        val b = rentato.scope.a_2(emptyList())
    }
}
