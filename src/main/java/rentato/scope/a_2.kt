package rentato.scope

import ak.d_2
import ak.e_2
import ak.y0_2
import mk.g_2

/**
 * Chains scopes in list order; an empty list adds nothing and returns empty name lists.
 */
class a_2(private val inner: List<f_2>) :
    f_2 {
    override fun g(
        context: g_2,
        thisDescriptor: e_2,
        name: zk.f_2,
        result: MutableList<e_2>,
    ) {
        // Every inner scope appends to the same result, so entries follow scope order and
        // duplicates across scopes are kept.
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
        context: g_2,
        thisDescriptor: e_2,
        name: zk.f_2,
        result: MutableCollection<y0_2>,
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
        context: g_2,
        thisDescriptor: e_2,
        name: zk.f_2,
        result: MutableCollection<y0_2>,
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
        context: g_2,
        thisDescriptor: e_2,
        result: MutableList<d_2>,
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
     * Name lists from all scopes are concatenated in order without removing duplicates.
     */
    override fun d(
        context: g_2,
        thisDescriptor: e_2,
    ) = inner.flatMap { it.d(context, thisDescriptor) }

    override fun e(
        context: g_2,
        thisDescriptor: e_2,
    ) = inner.flatMap { it.e(context, thisDescriptor) }

    override fun f(
        context: g_2,
        thisDescriptor: e_2,
    ) = inner.flatMap { it.f(context, thisDescriptor) }
}
