package reflect.types

/**
 * Mirrors Kotlin's variance modifiers; INVARIANT is the case with no modifier.
 */
enum class Variance {
    /** T */
    INVARIANT,

    /** in T */
    IN,

    /** out T */
    OUT
}
