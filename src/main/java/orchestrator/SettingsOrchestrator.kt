package orchestrator

/**
 * Tells subscribers each settings id that becomes active.
 */
interface SettingsOrchestrator {
    fun observeSettings(): SettingsObservable

    interface SettingsObservable {
        fun subscribe(callback: (String) -> Unit)
    }
}
