/*
 * Composite f_2 that fans every call out to each inner f_2 in list order. The methods with a
 * result parameter hand the same caller-owned collection to every inner one, so their additions
 * accumulate in that order, duplicates included. The methods that return names concatenate each
 * inner list with flatMap, preserving order. With an empty inner list, nothing is added and every
 * name list is empty, which is how f_2's shared default instance behaves.
 */
package rentato.scope

import kotlin.reflect.jvm.internal.impl.descriptors.ClassConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SimpleFunctionDescriptor
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.name.Name

class a_2(private val inner: List<f_2>) :
    f_2 {
    override fun g(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableList<ClassDescriptor>,
    ) {
        // Results are not cleared here; anything already in result stays ahead of the inner
        // additions.
        for (scope in inner) {
            scope.g(
                context,
                thisDescriptor,
                name,
                result
            )
        }
    }

    override fun b(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<SimpleFunctionDescriptor>,
    ) {
        for (scope in inner) {
            scope.b(
                context,
                thisDescriptor,
                name,
                result
            )
        }
    }

    override fun c(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        name: Name,
        result: MutableCollection<SimpleFunctionDescriptor>,
    ) {
        for (scope in inner) {
            scope.c(
                context,
                thisDescriptor,
                name,
                result
            )
        }
    }

    override fun a(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
        result: MutableList<ClassConstructorDescriptor>,
    ) {
        for (scope in inner) {
            scope.a(
                context,
                thisDescriptor,
                result
            )
        }
    }

    /**
     * For example, inner lists [x] and [y, x] give [x, y, x], because duplicates are kept.
     */
    override fun d(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
    ) = inner.flatMap { it.d(context, thisDescriptor) }

    override fun e(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
    ) = inner.flatMap { it.e(context, thisDescriptor) }

    override fun f(
        context: LazyJavaResolverContext,
        thisDescriptor: ClassDescriptor,
    ) = inner.flatMap { it.f(context, thisDescriptor) }
}
