/*
 * Lists the five layout variants, from the second layer to the two popup positions.
 */
package consent

enum class UiLayout {
    SECOND_LAYER, FULL, SHEET, POPUP_CENTER, POPUP_BOTTOM;
}
