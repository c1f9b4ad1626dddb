package sdksetup

import sdkconfig.SdkConfig

/** Holds the SDK configuration registered at application start. */
object SdkRegistry {
    var config: SdkConfig? = null
        private set

    fun register(config: SdkConfig) {
        this.config = config
    }
}
