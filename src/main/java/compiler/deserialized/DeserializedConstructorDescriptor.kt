package compiler.deserialized

import descriptors.CallableDescriptor
import descriptors.CallableMemberDescriptor
import descriptors.ClassDescriptor
import descriptors.ConstructorDescriptor
import descriptors.DeclarationDescriptor
import descriptors.SourceElement
import annotations.Annotations
import descriptorimpl.ClassConstructorDescriptorImpl
import proto.ProtoConstructor
import metadata.NameResolver
import metadata.TypeTable
import metadata.VersionRequirementTable
import names.Name

/**
 * A null sourceElement is replaced by SourceElement.NO_SOURCE before reaching the superclass.
 */
class DeserializedConstructorDescriptor(
        containingDeclaration: ClassDescriptor,
        original: ConstructorDescriptor?,
        annotations: Annotations,
        isPrimary: Boolean,
        kind: CallableMemberDescriptor.Kind,
        override val proto: ProtoConstructor,
        override val nameResolver: NameResolver,
        override val typeTable: TypeTable,
        val versionRequirementTable: VersionRequirementTable,
        override val containerSource: NamedSource?,
        sourceElement: SourceElement? = null
) : ClassConstructorDescriptorImpl(
        containingDeclaration, original, annotations, isPrimary, kind, sourceElement ?: SourceElement.NO_SOURCE ),
        DeserializedCallable {

    /**
     * These four flags are always false for this descriptor, whatever the proto holds.
     */
    override val isTailrec: Boolean get() = false

    override val isExternal: Boolean get() = false
    override val isExpect: Boolean get() = false
    override val isInline: Boolean get() = false

    override fun copyInternal(
            newOwner: DeclarationDescriptor,
            original: CallableDescriptor?,
            kind: CallableMemberDescriptor.Kind,
            newName: Name?,
            annotations: Annotations,
            source: SourceElement
    ): DeserializedConstructorDescriptor {
        // The copy keeps isPrimary, proto, nameResolver, typeTable, versionRequirementTable and
        // containerSource; newName is not passed on.
        return DeserializedConstructorDescriptor(
                newOwner as ClassDescriptor,
                original as ConstructorDescriptor?,
                annotations,
                isPrimary,
                kind,
                proto,
                nameResolver,
                typeTable,
                versionRequirementTable,
                containerSource, source
        ).also {
            // typeParameters here is this descriptor's own list, so the copy gets the same type
            // parameters.
            it.initialize(typeParameters)
        }
    }
}
