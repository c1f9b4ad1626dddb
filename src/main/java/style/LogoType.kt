package style

/**
 * Whether the settings' logo is a small icon or a full logo.
 */
enum class LogoType {
    ICON, LOGO;
}
