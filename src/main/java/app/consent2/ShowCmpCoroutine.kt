/*
 * Suspending wrapper that passes the weakly held context to the management object's
 * showFirstLayer.
 */
package app.consent2

import android.content.Context
import java.lang.ref.WeakReference

internal suspend fun showCmpCoroutine(
    management: UsercentricsConsentManagement,
    activity: WeakReference<Context?>,
) {
    management.showFirstLayer(activity)
}
