/*
 * Describes how consent buttons are arranged: one column, one row, or a grid of rows.
 */
package app.consent.ui

sealed class ButtonLayout {
  data class Column(val buttons: List<ButtonSettings> = listOf()) : ButtonLayout()

  data class Row(val buttons: List<ButtonSettings> = listOf()) : ButtonLayout()

  data class Grid(val buttons: List<List<ButtonSettings>> = listOf()) : ButtonLayout()
}
