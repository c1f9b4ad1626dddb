package compiler.deserialized

import descriptors.CallableDescriptor
import descriptors.CallableMemberDescriptor
import descriptors.DeclarationDescriptor
import descriptors.PropertyDescriptor
import descriptors.SourceElement
import annotations.Annotations
import descriptorimpl.CallableDescriptorImpl
import descriptorimpl.PropertyDescriptorImpl
import proto.ProtoProperty
import metadata.NameResolver
import metadata.TypeTable
import metadata.VersionRequirementTable
import names.Name

/**
 * A null sourceElement becomes SourceElement.NO_SOURCE; containingDeclaration may be any
 * declaration.
 */
class DeserializedPropertyDescriptor(
        containingDeclaration: DeclarationDescriptor,
        original: PropertyDescriptor?,
        annotations: Annotations,
        name: Name,
        kind: CallableMemberDescriptor.Kind,
        override val proto: ProtoProperty,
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
        // Keeps proto, nameResolver, typeTable, versionRequirementTable and containerSource from
        // this instance.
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
            // typeParameters is read from this descriptor, so the copy shares its type parameters.
            it.initialize(typeParameters)
        }
    }
}
