package app.consent.ui

import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog

/** Shows the consent layer's view in a dialog; cancelling it (back, outside tap) calls [onCancel]. */
object DialogFactory {
    fun create(context: Context, view: View, cancelable: Boolean, onCancel: () -> Unit): AlertDialog =
        AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(cancelable)
            .setOnCancelListener { onCancel() }
            .show()
}
