/*
 * Compares two entities' whenSavedFromBFF timestamps to decide whether this one is at least as
 * recent.
 */
package dk.jp.android.entities

interface WhenSavedFromBFFInterface {
    var whenSavedFromBFF: Long?

    fun isNewerThan(oldWhenSavedFromBFF: WhenSavedFromBFFInterface?): Boolean {
        // A null old side counts as older, while a null own side counts as not newer.
        val oldWhenSavedFromBFFTimestamp = oldWhenSavedFromBFF?.whenSavedFromBFF ?: return true

        val whenSavedFromBFFTimestamp = whenSavedFromBFF ?: return false

        // Equal timestamps count as newer.
        return whenSavedFromBFFTimestamp >= oldWhenSavedFromBFFTimestamp
    }
}
