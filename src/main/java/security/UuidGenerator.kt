package security

import java.util.UUID

object UuidGenerator {
    /**
     * Generate a random UUID string.
     */
    fun generate(): String {
        // Gives a random version-4 UUID in its 36-character hyphenated form.
        return UUID.randomUUID().toString()
    }
}
