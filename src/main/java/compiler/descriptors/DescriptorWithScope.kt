/*
 * A source element that also exposes a MemberScope for looking up its members.
 */
package compiler.descriptors

import kotlin.reflect.jvm.internal.impl.descriptors.SourceElement
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

interface DescriptorWithScope : SourceElement {
    public val scope: MemberScope
}
