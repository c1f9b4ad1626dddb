package ui

/**
 * Horizontal placement of the logo in the first layer.
 */
enum class LogoPosition {
    LEFT, CENTER, RIGHT;
}
