package compiler.deserialized

/**
 * A deserialized callable member: its proto, NameResolver, TypeTable and containerSource.
 */
interface DeserializedCallable : DeserializedDescriptor
