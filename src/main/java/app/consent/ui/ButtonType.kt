/*
 * Lists the four actions a consent button can stand for.
 */
package app.consent.ui

enum class ButtonType {
  ACCEPT_ALL, DENY_ALL, MORE, SAVE;
}
