/*
 * Describes a property read from serialized metadata. It holds the ProtoBuf.Property message with
 * the NameResolver, TypeTable and VersionRequirementTable needed to decode it, plus an optional
 * named container source. copyInternal builds a new descriptor that shares these same references.
 * Only the name, owner, kind, annotations and source may differ in the copy. The copy is
 * initialized with this descriptor's type parameters.
 */
package compiler.deserialized

import kotlin.reflect.jvm.internal.impl.descriptors.CallableDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.PropertyDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.descriptors.impl.CallableDescriptorImpl
import kotlin.reflect.jvm.internal.impl.descriptors.impl.PropertyDescriptorImpl
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.VersionRequirementTable
import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * A null sourceElement becomes SourceElement.NO_SOURCE before it reaches PropertyDescriptorImpl.
 */
class DeserializedPropertyDescriptor(
        containingDeclaration: DeclarationDescriptor,
        original: PropertyDescriptor?,
        annotations: Annotations,
        name: Name,
        kind: CallableMemberDescriptor.Kind,
        override val proto: ProtoBuf.Property,
        override val nameResolver: NameResolver,
        override val typeTable: TypeTable,
        val versionRequirementTable: VersionRequirementTable,
        override val containerSource: NamedSource?,
        sourceElement: SourceElement? = null
) : PropertyDescriptorImpl(
        containingDeclaration, original, annotations, name, kind, sourceElement ?: SourceElement.NO_SOURCE ),
        DeserializedCallable {

    override fun copyInternal(
            newOwner: DeclarationDescriptor,
            original: CallableDescriptor?,
            kind: CallableMemberDescriptor.Kind,
            newName: Name?,
            annotations: Annotations,
            source: SourceElement
    ): CallableDescriptorImpl {
        // The cast accepts null, but a non-null original that is not a PropertyDescriptor throws
        // ClassCastException. A null newName keeps the current name, so renaming "x" with null
        // yields "x".
        return DeserializedPropertyDescriptor(
                newOwner,
                original as PropertyDescriptor?,
                annotations,
                newName ?: name,
                kind,
                proto,
                nameResolver,
                typeTable,
                versionRequirementTable,
                containerSource, source
        ).also {
            // Only the type parameters are passed to initialize here; the rest of the property
            // setup is left to the caller of copyInternal.
            it.initialize(typeParameters)
        }
    }
}
