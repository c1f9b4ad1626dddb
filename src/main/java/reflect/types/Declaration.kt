package reflect.types

/** A declared element, such as a [ClassType]. */
interface Declaration
