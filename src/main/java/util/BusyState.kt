package util

import android.widget.Toast
import androidx.core.content.ContextCompat
import auth2.ActivityFunctions
import java.lang.ref.WeakReference

/**
 * Busy state of the sign-in flow; the auth manager holds one.
 */
class BusyState {
    /**
     * Tells the user, on the activity's view, that the sign-in service can't be reached now.
     * Nothing is shown when the activity or its view is gone.
     */
    fun update(activityReference: WeakReference<ActivityFunctions>?, message: String) {
        activityReference?.get()?.getView()?.context?.let { context ->
            ContextCompat.getMainExecutor(context).execute {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }
    }
}
