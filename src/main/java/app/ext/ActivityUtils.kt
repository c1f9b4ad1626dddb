package app.ext

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri

/** The activity behind [this] context; the consent layers need one to show their dialog. */
fun Context.getActivity(): Context {
    var current: Context = this
    while (current !is Activity && current is ContextWrapper) current = current.baseContext
    return current
}

/** Runs [block] when the context is an activity that is still alive. */
fun Context.runOnActivity(block: () -> Unit) {
    val activity = getActivity() as? Activity ?: return
    if (!activity.isFinishing) activity.runOnUiThread(block)
}

fun Context.openUrl(url: String) {
    if (url.isBlank()) return
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}
