package app.consent.ui

/**
 * Horizontal alignment of a header logo.
 */
enum class Alignment {
    START, CENTER, END;
}
