/*
 * A declaration read from serialized metadata. It keeps its protobuf message together with the
 * NameResolver and TypeTable that turn the message's indexes into names and types, plus an
 * optional named container source.
 */
package compiler.deserialized

import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DescriptorWithContainerSource
import kotlin.reflect.jvm.internal.impl.descriptors.DeclarationDescriptor
import kotlin.reflect.jvm.internal.impl.protobuf.MessageLite
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable

interface DeserializedDescriptor : DeclarationDescriptor, DescriptorWithContainerSource {
    val typeTable: TypeTable
    val nameResolver: NameResolver
    val containerSource: NamedSource?
    val proto: MessageLite

}
