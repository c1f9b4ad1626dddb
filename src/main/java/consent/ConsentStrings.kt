/*
 * Groups the display text for consent status, the history fields and the accept, deny and continue
 * actions.
 */
package consent

internal class ConsentStrings(
    val consentGiven: String,
    val consentNotGiven: String,
    val controllerId: String,
    val date: String,
    val decision: String,
    val readMore: String,
    val more: String,
    val acceptAll: String,
    val denyAll: String,
    val continueWithoutAccepting: String,
)
