package activityutils

/**
 * Typical LoadState flag to control the flow of temporary data to a screen
 */
enum class LoadState {
    SUCCESSFUL,
    /**
     * Data is being fetched; any previous data may still be shown.
     */
    LOADING,
    /**
     * The load failed; the screen decides whether to retry.
     */
    ERROR
}
