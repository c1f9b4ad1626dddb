package config

object LoggingConfig {
    const val ENABLE_LOGGING = false
}
