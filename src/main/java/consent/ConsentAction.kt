package consent

/**
 * The user or system action that produced a consent history entry.
 */
enum class ConsentAction {
    ACCEPT_ALL_SERVICES, DENY_ALL_SERVICES, UPDATE_SERVICES, INITIAL_PAGE_LOAD;
}
