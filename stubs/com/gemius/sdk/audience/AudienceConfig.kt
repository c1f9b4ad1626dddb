// Stand-in for the Gemius audience settings (not served): hit collector host and script identifier, kept as given.
package com.gemius.sdk.audience

class AudienceConfig private constructor() {
    var hitCollectorHost: String? = null
        private set
    var scriptIdentifier: String? = null
        private set

    fun setHitCollectorHost(host: String) {
        hitCollectorHost = host
    }

    fun setScriptIdentifier(identifier: String) {
        scriptIdentifier = identifier
    }

    companion object {
        private val singleton = AudienceConfig()

        @JvmStatic
        fun getSingleton(): AudienceConfig = singleton
    }
}
