package rentato.scope

import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.incremental.components.NoLookupLocation
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaResolverCache
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaPackageFragmentProvider
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaClass
import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind

class c_2(
    val packageFragmentProvider: LazyJavaPackageFragmentProvider,
    private val javaResolverCache: JavaResolverCache
) {
    /**
     * Returns null when no cache entry, outer-class member or package member is found.
     */
    fun b(javaClass: JavaClass): ClassDescriptor? =
        if (javaClass.fqName != null && javaClass.lightClassOriginKind == LightClassOriginKind.SOURCE) {
            // Source classes are taken from the resolver cache by their fully qualified name
            javaResolverCache.getClassResolvedFromSource(javaClass.fqName!!)
        } else {
            // A nested class resolves its outer class recursively, then looks its name up there; a
            // non-ClassDescriptor result becomes null.
            val outerClass = javaClass.outerClass
            if (outerClass != null) {
                (b(outerClass)?.unsubstitutedInnerClassesScope?.getContributedClassifier(javaClass.name,
                    NoLookupLocation.FROM_JAVA_LOADER) as? ClassDescriptor)
            } else {
                // A top-level class without a qualified name resolves to null.
                javaClass.fqName?.let { fqName ->
                    packageFragmentProvider.getPackageFragments(fqName.parent()).firstOrNull()?.`findClassifierByJavaClass$descriptors_jvm`(javaClass)
                }
            }
        }
}
