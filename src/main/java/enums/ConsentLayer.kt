/*
 * Enumerates two consent layer states: the first layer, or none.
 */
package enums

enum class ConsentLayer {
    FIRST_LAYER,
    NONE,
}
