package compiler.deserialized

import annotations.AnnotationDescriptor
import annotations.Annotations
import storage.StorageManager
import storage.getValue
import names.FqName

open class LazyAnnotations(
        storageManager: StorageManager,
        compute: () -> List<AnnotationDescriptor>
) : Annotations {
    /**
     * Computed through storageManager on first read, not when the object is built.
     */
    val annotations by storageManager.createLazyValue(compute)

    /**
     * Defers to the Annotations defaults; only isEmpty and iterator read the lazy list directly.
     */
    override fun hasAnnotation(fqName: FqName) =
            super.hasAnnotation(fqName)

    override fun findAnnotation(fqName: FqName): AnnotationDescriptor? =
            super.findAnnotation(fqName)

    override fun isEmpty() = annotations.isEmpty()

    override fun iterator(): Iterator<AnnotationDescriptor> = annotations.iterator()
}
