/*
 * A source element that also carries a name.
 */
package compiler.deserialized

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement

interface NamedSource : SourceElement {
    val name: String
}
