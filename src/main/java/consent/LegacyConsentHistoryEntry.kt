/*
 * Records one consent action with its status, type and language, and a timestamp in both seconds
 * and milliseconds.
 */
package consent

import time.DateTime

data class LegacyConsentHistoryEntry(
    val action: ConsentAction,
    val status: Boolean,
    val type: ConsentType,
    val language: String,
    val timestampInSeconds: Double,
    val timestampInMillis: Long
) {
    /**
     * Built only from timestampInMillis; timestampInSeconds plays no part.
     */
    val dateString: String
        get() = DateTime(timestampInMillis).format()
}
