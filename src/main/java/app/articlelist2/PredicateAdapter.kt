/*
 * Wraps a Kotlin lambda as a java.util.function.Predicate, with test delegating straight to it.
 */
package app.articlelist2

import java.util.function.Predicate

class PredicateAdapter<P1: Any?>(@JvmField val function: (P1) -> Boolean) : Predicate<P1> {

    override fun test(p1: P1 ): Boolean {
        return function(p1)
    }
}
