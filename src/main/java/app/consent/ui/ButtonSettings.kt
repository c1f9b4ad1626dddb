/*
 * Pairs a button type with styling values, each of which may be null.
 */
package app.consent.ui

import android.graphics.Typeface

data class ButtonSettings(
  val type: ButtonType,
  val font: Typeface?,
  val textSizeInSp: Float?,
  val textColor: Int?,
  val backgroundColor: Int?,
  val cornerRadius: Int?,
  val isAllCaps: Boolean?,
)
