package activityutils

import android.content.Context
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import dk.jp.android.app.JpApplication
import kotlinx.coroutines.CoroutineScope

/** An activity's (or other lifecycle owner's) scope; any other context gets the application's scope. */
fun Context.getCoroutineScope(): CoroutineScope = (this as? LifecycleOwner)?.lifecycleScope ?: JpApplication.applicationScope

/** The scope of the activity that shows [view] (see [coroutineScope]). */
fun lifecycleScopeOf(view: View): CoroutineScope = view.context.coroutineScope
