package reflect.types

/** A class or a type parameter: what a [TypeRef] names. */
interface Classifier
