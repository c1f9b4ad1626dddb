/*
 * Turns a string into the lowercase hex SHA-256 digest of its UTF-8 bytes.
 */
package security

import java.security.MessageDigest

object Sha256Hasher {

    /**
     * Generate SHA-256 hex digest for the provided input.
     */
    fun hash(input: String): String {
        val digest = MessageDigest.getInstance("SHA-256")
        val bytes = digest.digest(input.toByteArray())
        var hexString = ""

        for (byteValue in bytes) {
            // %02x prints each byte unsigned, so -1 gives ff, and 32 bytes make 64 characters.
            hexString += "%02x".format(byteValue)
        }

        return hexString
    }
}
