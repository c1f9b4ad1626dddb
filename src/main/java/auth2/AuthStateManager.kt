package auth2

import android.content.Context
import android.content.SharedPreferences

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import dk.jp.common.JPLog

import java.text.DateFormat
import java.util.Date

import net.openid.appauth.a_2

import org.json.JSONObject

class AuthStateManager(applicationContext: Context) {

    private val prefs: SharedPreferences = applicationContext.getSharedPreferences(
        "authState",
        Context.MODE_PRIVATE
    )

    private var authState: a_2

    init {
        val currentState: String? = prefs.getString("appAuthState", null)

        // A stored value that fails to load is logged and replaced with a fresh state, so a
        // corrupt saved value does not stop construction.
        authState = if (currentState != null) {
            try {
                a_2.m(currentState)
            } catch (e: Exception) {
                JPLog.logError(Firebase.crashlytics, "AuthStateManager", e, "")
                null
            }
        } else {
            null
        } ?: a_2()
    }

    /**
     * Saves the fresh state immediately, replacing what was stored.
     */
    fun reset() {
        authState = a_2()
        persist()
    }

    fun getAuthState(): a_2 {
        return authState
    }

    fun isAuthorized(): Boolean {
        return authState.l()
    }

    fun persist() {
        val json = try {
            authState.p()
        } catch (e: Exception) {
            JPLog.logError(Firebase.crashlytics, "AuthStateManager", e, "")
            null
        }

        // If conversion failed, json is null and putString with null removes the key, so the next
        // start uses a fresh state.
        prefs.edit().putString("appAuthState", json).apply()
    }

    fun getAuthStateJson(): String {
        val s: a_2 = authState

        // The readable form uses the default locale and time zone; null when no expiration is set.
        val date = s.g()?.let { accessTokenExpirationTime ->
            DateFormat.getDateTimeInstance().format(Date(accessTokenExpirationTime))
        }

        // toString(2) escapes slashes as \/, and the replace restores them.
        return JSONObject()
            .putOpt("isAuthorized", s.l())
            .putOpt("accessToken", s.f())
            .putOpt("accessTokenExpirationTime", s.g())
            .putOpt("accessTokenExpirationTime_readable", date)
            .putOpt("refreshToken", s.k())
            .putOpt("needsTokenRefresh", s.i())
            .toString(2).replace("\\/", "/")
    }

}
