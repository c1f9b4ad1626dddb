/*
 * Three-valued logic flag whose third value, UNINITIALIZED, is separate from both booleans.
 */
package activityutils

enum class TriState {
    TRUE, FALSE, UNINITIALIZED
}
