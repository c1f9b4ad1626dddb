/*
 * Describes a class constructor read from serialized metadata. It keeps the ProtoBuf.Constructor
 * message with the NameResolver, TypeTable and VersionRequirementTable needed to decode it, plus
 * an optional named container source. The tailrec, external, expect and inline flags are fixed to
 * false rather than read from the proto. Substituted copies share the same proto data and tables.
 * Each copy is initialized with this descriptor's value parameters, visibility and type
 * parameters.
 */
package compiler.deserialized

import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ConstructorDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.descriptors.impl.ClassConstructorDescriptorImpl
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.VersionRequirementTable
import kotlin.reflect.jvm.internal.impl.name.Name

/**
 * A null sourceElement is passed to the superclass as SourceElement.NO_SOURCE, so the base
 * descriptor always gets a non-null source.
 */
class DeserializedConstructorDescriptor(
        containingDeclaration: ClassDescriptor,
        original: ConstructorDescriptor?,
        annotations: Annotations,
        isPrimary: Boolean,
        kind: CallableMemberDescriptor.Kind,
        override val proto: ProtoBuf.Constructor,
        override val nameResolver: NameResolver,
        override val typeTable: TypeTable,
        val versionRequirementTable: VersionRequirementTable,
        override val containerSource: NamedSource?,
        sourceElement: SourceElement? = null
) : ClassConstructorDescriptorImpl(
        containingDeclaration, original, annotations, isPrimary, kind, sourceElement ?: SourceElement.NO_SOURCE ),
        DeserializedCallable {

    /**
     * Constant answers; these modifiers are not decoded from proto.
     */
    override fun isTailrec(): Boolean = false

    override fun isExternal(): Boolean = false
    override fun isExpect(): Boolean = false
    override fun isInline(): Boolean = false

    override fun createSubstitutedCopy(
            newOwner: DeclarationDescriptor,
            original: FunctionDescriptor?,
            kind: CallableMemberDescriptor.Kind,
            newName: Name?,
            annotations: Annotations,
            source: SourceElement
    ): DeserializedConstructorDescriptor {
        // newOwner must be a ClassDescriptor; any other owner makes the cast throw
        // ClassCastException. A null original passes the nullable cast.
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
            // The new instance is not yet initialized, so it takes this descriptor's current value
            // parameters, visibility and type parameters before it is returned.
            it.initialize(valueParameters, visibility, typeParameters)
        }
    }
}
