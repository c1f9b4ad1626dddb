package storage

import android.content.Context
import android.content.SharedPreferences
import consent.Consent
import org.json.JSONArray
import org.json.JSONObject

/**
 * The consent decisions, kept in the app's preferences once [attach] has named them, so a restart finds them again.
 */
class ConsentStorage {
    val consents = mutableListOf<Consent>()
    private var preferences: SharedPreferences? = null

    /** Reads the decisions kept for [context]'s app; [save] writes there from then on. */
    fun attach(context: Context) {
        val stored = context.getSharedPreferences("consent_storage", Context.MODE_PRIVATE).also { preferences = it }
        val array = JSONArray(stored.getString("consents", null) ?: "[]")
        consents.clear()
        (0 until array.length()).map { array.getJSONObject(it) }.forEach { consents += Consent(it.getString("id"), it.getBoolean("status")) }
    }

    fun save() {
        val array = JSONArray(consents.map { JSONObject().put("id", it.id).put("status", it.status) })
        preferences?.edit()?.putString("consents", array.toString())?.apply()
    }

    fun clear() {
        consents.clear()
        preferences?.edit()?.remove("consents")?.apply()
    }
}
