package compiler.descriptors

import descriptors.SourceElement
import scopes.Scope

/**
 * A source element that also exposes a Scope.
 */
interface DescriptorWithScope : SourceElement {
    public val scope: Scope
}
