package rentato.scope

import ak.e_2
import qk.d0_2
import qk.g_2
import yi.x_2

class c_2(
    val packageFragmentProvider: mk.f_2,
    private val javaResolverCache: kk.g_2
) {
    /**
     * Returns null when no cache entry, outer-class member or package member is found.
     */
    fun b(javaClass: g_2): e_2? =
        if (javaClass.e() != null && javaClass.O() == d0_2.SOURCE) {
            // Source classes are taken from the resolver cache by their fully qualified name
            javaResolverCache.a(javaClass.e()!!)
        } else {
            // A nested class resolves its outer class recursively, then looks its name up there; a
            // non-e_2 result becomes null.
            val outerClass = javaClass.l()
            if (outerClass != null) {
                (b(outerClass)?.W()?.g(javaClass.getName(),
                    ik.d_2.FROM_JAVA_LOADER) as? e_2)
            } else {
                // A top-level class without a qualified name resolves to null.
                javaClass.e()?.let { fqName ->
                    x_2.c0(packageFragmentProvider.a(fqName.e()))?.R0(javaClass)
                }
            }
        }
}
