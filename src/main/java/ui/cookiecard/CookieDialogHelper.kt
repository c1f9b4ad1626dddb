/*
 * Shows a cancelable, full-width dialog whose content is a cookie card view built from the theme
 * and storage information. At most one dialog is referenced at a time: showing again dismisses the
 * previous one, and the result callback dismisses the current one.
 */
package ui.cookiecard

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import app.ext.createCookieCardLayout
import consent.StorageInformation
import no.energiwatch.R
import theme.UiTheme

class CookieDialogHelper(
    private val theme: UiTheme,
    private val storageInformation: StorageInformation
) {

    /**
     * Null when no dialog is open; it is cleared on dismiss, so a later show or callback does not
     * act on a stale dialog.
     */
    private var dialog: AlertDialog? = null

    private fun createDialog(context: Context, view: View): AlertDialog {
        val builder = AlertDialog.Builder(context, R.style.DialogBaseTheme)
        builder.setCancelable(true)
        builder.setView(view)
        builder.create()

        // Show dialog to change properties (e.g. Width)
        val alertDialog = builder.show()
        alertDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return alertDialog
    }

    private fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    fun show(context: Context) {
        dismissDialog()
        // This lambda dismisses whichever dialog is current when it runs, which is the one created
        // below.
        val callback = FetchResult(storageInformation) {
            dismissDialog()
        }
        dialog = createDialog(context, CookieCardView(context.createCookieCardLayout(), theme, callback))
    }
}
