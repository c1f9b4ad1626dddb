/*
 * Receives the action and optional data a consent dialog reports.
 */
package app.callback2

import app.consent.ui.ConsentDialog

interface ResultCallback {
    fun onResult(dialog: ConsentDialog, action: String, data: String?)
}
