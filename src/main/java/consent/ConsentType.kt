package consent

/**
 * Whether the user gave a consent decision or it was applied without asking.
 */
enum class ConsentType {
    EXPLICIT, IMPLICIT;
}
