package app.zenralix

/**
 * Watches the app's lifecycle once registered.
 */
interface LifecycleListener {
    fun register()
}
