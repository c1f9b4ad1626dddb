// Stand-in for the Gemius audience event (not served): sendEvent() keeps the event in `sent`; nothing leaves the device.
package com.gemius.sdk.audience

import android.content.Context

class AudienceEvent(val context: Context) : BaseEvent() {
    fun sendEvent() {
        sent.add(this)
    }

    companion object {
        val sent: MutableList<AudienceEvent> = java.util.Collections.synchronizedList(mutableListOf())
    }
}
