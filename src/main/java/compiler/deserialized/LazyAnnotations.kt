/*
 * Annotations whose list is built on first use through a lazy value from the given StorageManager.
 * Lookups by FqName go to the Annotations default implementations. isEmpty and iteration read the
 * computed list.
 */
package compiler.deserialized

import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.storage.StorageManager
import kotlin.reflect.jvm.internal.impl.name.FqName

open class LazyAnnotations(
        storageManager: StorageManager,
        compute: () -> List<AnnotationDescriptor>
) : Annotations {
    /**
     * compute does not run at construction; it runs when annotations is first read, and the lazy
     * value holds its result.
     */
    private val lazyAnnotations = storageManager.createLazyValue(compute)
    val annotations get() = lazyAnnotations()

    override fun hasAnnotation(fqName: FqName) =
            Annotations.DefaultImpls.hasAnnotation(this, fqName)

    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? =
            Annotations.DefaultImpls.findAnnotation(this, fqName)

    override fun isEmpty() = annotations.isEmpty()

    /**
     * Iterates over a new mutable copy, so removing through this iterator leaves the cached list
     * unchanged.
     */
    override fun iterator(): MutableIterator<AnnotationDescriptor> = annotations.toMutableList().iterator()
}
