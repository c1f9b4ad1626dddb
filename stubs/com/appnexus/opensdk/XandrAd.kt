// Stand-in for the ad SDK's XandrAd entry point (not served here): init reports success at once.
package com.appnexus.opensdk

import android.content.Context

object XandrAd {
    @JvmStatic
    fun init(memberId: Int, context: Context, preCacheContent: Boolean, listener: (Boolean) -> Unit) {
        listener(true)
    }
}
