package rentato.scope

import ak.d_2
import ak.e_2
import ak.y0_2
import mk.g_2

/**
 * g, b, c and a add results into the caller's collection, while d, e and f return name lists.
 */
interface f_2 {
    fun g(
        context: g_2,
        thisDescriptor: e_2,
        name: zk.f_2,
        result: MutableList<e_2>,
    )

    fun b(
        context: g_2,
        thisDescriptor: e_2,
        name: zk.f_2,
        result: MutableCollection<y0_2>,
    )

    fun c(
        context: g_2,
        thisDescriptor: e_2,
        name: zk.f_2,
        result: MutableCollection<y0_2>,
    )

    fun a(
        context: g_2,
        thisDescriptor: e_2,
        result: MutableList<d_2>,
    )

    fun d(
        context: g_2,
        thisDescriptor: e_2,
    ): List<zk.f_2>

    fun e(
        context: g_2,
        thisDescriptor: e_2,
    ): List<zk.f_2>

    fun f(
        context: g_2,
        thisDescriptor: e_2,
    ): List<zk.f_2>

    companion object a_2 {
        val b = il.a_2(emptyList())
    }
}
