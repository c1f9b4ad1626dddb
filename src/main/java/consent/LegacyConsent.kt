/*
 * Pairs a boolean consent status with its list of history entries.
 */
package consent

data class LegacyConsent(
    val history: List<LegacyConsentHistoryEntry>,
    val status: Boolean
)
