package storage

import consent.Consent

/**
 * The consent decisions kept for this process.
 */
class ConsentStorage {
    val consents = mutableListOf<Consent>()

    fun clear() {
        consents.clear()
    }
}
