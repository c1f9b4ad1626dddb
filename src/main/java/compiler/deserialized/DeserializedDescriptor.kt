package compiler.deserialized

import descriptors.ContainerDescriptor
import descriptors.DeclarationDescriptor
import protobuf.ProtoBase
import metadata.NameResolver
import metadata.TypeTable

/**
 * Carries the proto with its NameResolver and TypeTable; containerSource may be null.
 */
interface DeserializedDescriptor : DeclarationDescriptor, ContainerDescriptor {
    val typeTable: TypeTable
    val nameResolver: NameResolver
    val containerSource: NamedSource?
    val proto: ProtoBase

}
