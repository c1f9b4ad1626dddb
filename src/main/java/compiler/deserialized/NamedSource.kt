package compiler.deserialized

import descriptors.SourceElement

/**
 * A source element that carries a name string.
 */
interface NamedSource : SourceElement {
    val name: String
}
