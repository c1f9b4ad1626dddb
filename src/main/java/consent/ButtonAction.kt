package consent

/**
 * What a consent button does when pressed.
 */
enum class ButtonAction {
    ACCEPT_ALL, DENY_ALL, MANAGE_SETTINGS, SAVE_SETTINGS;
}
