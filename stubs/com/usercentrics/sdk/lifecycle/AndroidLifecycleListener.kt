// Stand-in for the Usercentrics SDK's process lifecycle listener (not served): runs the callback each time the app
// comes to the foreground.
package com.usercentrics.sdk.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import app.zenralix.LifecycleCallback
import app.zenralix.LifecycleListener

class AndroidLifecycleListener(private val callback: LifecycleCallback) : LifecycleListener, DefaultLifecycleObserver {
    override fun register() = ProcessLifecycleOwner.get().lifecycle.addObserver(this)

    override fun onStart(owner: LifecycleOwner) = callback()
}
