package reflect.types

/** One argument applied to a type in a [TypeRef]. */
interface TypeArgument
