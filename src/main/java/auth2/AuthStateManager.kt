/*
 * Keeps one AppAuth AuthState in memory and mirrors it as JSON in private SharedPreferences. The
 * constructor restores the saved state, or starts a fresh AuthState when nothing is stored or
 * parsing fails. Changes made to the object returned by getAuthState survive only after persist is
 * called; reset replaces the state and saves it immediately.
 */
package auth2

import android.content.Context
import android.content.SharedPreferences

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import dk.jp.common.JPLog

import java.text.DateFormat
import java.util.Date

import net.openid.appauth.AuthState

import org.json.JSONObject

class AuthStateManager(applicationContext: Context) {

    private val prefs: SharedPreferences = applicationContext.getSharedPreferences(
        "authState",
        Context.MODE_PRIVATE
    )

    private var authState: AuthState

    init {
        val currentState: String? = prefs.getString("appAuthState", null)

        // A parse failure is logged to Crashlytics and treated like a missing entry, so the elvis
        // below yields an empty AuthState.
        authState = if (currentState != null) {
            try {
                AuthState.jsonDeserialize(currentState)
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, "AuthStateManager", e, "")
                null
            }
        } else {
            null
        } ?: AuthState()
    }

    fun reset() {
        authState = AuthState()
        persist()
    }

    fun getAuthState(): AuthState {
        return authState
    }

    fun isAuthorized(): Boolean {
        return authState.isAuthorized
    }

    fun persist() {
        val json = try {
            authState.jsonSerializeString()
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, "AuthStateManager", e, "")
            null
        }

        // If serialization failed, json is null, and putString with null removes the key, so the
        // next start begins with a fresh AuthState.
        prefs.edit().putString("appAuthState", json).apply()
    }

    /**
     * Builds an indented JSON summary of the token fields for reading by humans. Because putOpt
     * skips nulls, a missing token or expiry leaves its key out, and the readable date is only
     * added when an expiry exists.
     */
    fun getAuthStateJson(): String {
        val s: AuthState = authState

        val date = s.accessTokenExpirationTime?.let { accessTokenExpirationTime ->
            DateFormat.getDateTimeInstance().format(Date(accessTokenExpirationTime))
        }

        // toString(2) indents by two spaces, and org.json escapes slashes as \/, which the replace
        // turns back into plain slashes.
        return JSONObject()
            .putOpt("isAuthorized", s.isAuthorized)
            .putOpt("accessToken", s.accessToken)
            .putOpt("accessTokenExpirationTime", s.accessTokenExpirationTime)
            .putOpt("accessTokenExpirationTime_readable", date)
            .putOpt("refreshToken", s.refreshToken)
            .putOpt("needsTokenRefresh", s.needsTokenRefresh)
            .toString(2).replace("\\/", "/")
    }

}
