/*
 * Wraps a LifecycleCallback in an AndroidLifecycleListener and returns it as a LifecycleListener.
 */
package app.zenralix

import com.usercentrics.sdk.lifecycle.AndroidLifecycleListener

internal class LifecycleListenerFactory {

    fun createLifecycleListener(intervalInMs: Long, lifecycleListenerCallback: LifecycleCallback): LifecycleListener =
        AndroidLifecycleListener(lifecycleListenerCallback)
}
