// Stand-in for the app's backend (sign-in service and per-user state): issues opaque tokens for a
// sign-in code, keeps device sessions, access rights (none unless a test grants them), reading lists
// and gifts per user.
package backend

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

/** The rights the access check answers; every one is off until a test grants it. */
data class UserGrant(
    val hasAccess: Boolean = false,
    val hasAdFreeAccess: Boolean = false,
    val hasIPAccess: Boolean = false,
    val hasGiftAccess: Boolean = false,
    val hasJPLokalAccess: Boolean = false,
    val hasReadingListAccess: Boolean = false,
)

class Accounts {
    class Tokens(val user: String, val accessToken: String, val refreshToken: String, val idToken: String)
    class Gift(val articleId: Int, val token: String, val url: String?, val date: String, val site: String)
    private class Code(val user: String, val nonce: String?, val redirectUri: String?, val challenge: String?)

    private val random = SecureRandom()
    private val codes = HashMap<String, Code>()
    private val issued = ArrayList<Tokens>()
    private val grants = HashMap<String, UserGrant>()
    private val sessions = HashMap<String, Pair<String, String>>() // session id -> (user, device id)
    val readingLists = HashMap<String, LinkedHashMap<Int, Long>>()
    val gifts = HashMap<String, MutableList<Gift>>()

    fun newId(prefix: String): String {
        val bytes = ByteArray(12).also(random::nextBytes)
        return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    }

    @Synchronized fun grant(user: String, grant: UserGrant) { grants[user] = grant }
    @Synchronized fun grantOf(user: String): UserGrant = grants[user] ?: UserGrant()

    @Synchronized fun newCode(user: String, nonce: String?, redirectUri: String?, challenge: String?): String =
        newId("code-").also { codes[it] = Code(user, nonce, redirectUri, challenge) }

    /** Exchanges a sign-in code once; the PKCE verifier must match the challenge sent with it. */
    @Synchronized fun exchange(code: String, redirectUri: String?, verifier: String?, issuer: String, clientId: String?): Tokens? {
        val c = codes.remove(code) ?: return null
        if (redirectUri != null && c.redirectUri != null && redirectUri != c.redirectUri) return null
        if (c.challenge != null) {
            val digest = MessageDigest.getInstance("SHA-256").digest((verifier ?: return null).toByteArray())
            if (Base64.getUrlEncoder().withoutPadding().encodeToString(digest) != c.challenge) return null
        }
        return issue(c.user, c.nonce, issuer, clientId)
    }

    @Synchronized fun refresh(refreshToken: String, issuer: String, clientId: String?): Tokens? {
        val old = issued.firstOrNull { it.refreshToken == refreshToken } ?: return null
        issued.remove(old)
        return issue(old.user, null, issuer, clientId)
    }

    @Synchronized fun issue(user: String, nonce: String?, issuer: String, clientId: String?): Tokens {
        val now = System.currentTimeMillis() / 1000
        val claims = buildJsonObject {
            put("iss", issuer); put("sub", ssoId(user)); put("aud", clientId ?: "app"); put("iat", now)
            put("exp", now + 3600); nonce?.let { put("nonce", it) }
            put("email", email(user)); put("name", user)
        }
        val enc = Base64.getUrlEncoder().withoutPadding()
        val idToken = enc.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray()) + "." +
            enc.encodeToString(claims.toString().toByteArray()) + "."
        return Tokens(user, newId("at-"), newId("rt-"), idToken).also { issued += it }
    }

    /** Ends the sign-in the id token belongs to: its tokens stop identifying the user. */
    @Synchronized fun signOut(idToken: String?) { issued.removeAll { it.idToken == idToken } }

    /** The user a request body's tokens ({"tokens":{"idToken","accessToken"}}) belong to, if issued here. */
    @Synchronized fun userOf(body: JsonElement?): String? {
        val tokens = (body as? JsonObject)?.obj("tokens") ?: return null
        val access = tokens.str("accessToken")
        val id = tokens.str("idToken")
        return issued.firstOrNull { (access != null && it.accessToken == access) || (id != null && it.idToken == id) }?.user
    }

    /** Reuses the session of a known device; a new device beyond the limit gets none. */
    @Synchronized fun session(user: String, deviceId: String): Pair<String?, Boolean> {
        sessions.entries.firstOrNull { it.value == (user to deviceId) }?.let { return it.key to false }
        if (sessions.values.count { it.first == user } >= MAX_DEVICES) return null to true
        return newId("session-").also { sessions[it] = user to deviceId } to false
    }

    @Synchronized fun endSession(id: String): Boolean = sessions.remove(id) != null

    fun email(user: String) = if (user.contains('@')) user else "$user@example.test"
    fun ssoId(user: String) = "sso-" + user.lowercase().replace(Regex("[^a-z0-9]"), "")

    companion object {
        const val MAX_DEVICES = 3
        const val GIFT_LIMIT = 10
    }
}
