package caching

import android.content.SharedPreferences
import com.usercentrics.ccpa.CCPAData

/**
 * Keeps the CCPA record as an IAB US privacy string ("1YNN": version, notice, opt-out, LSPA; '-' for unknown).
 */
class CcpaCache(private val preferences: SharedPreferences, private val debug: (String) -> Unit) {

    fun get(version: Int): CCPAData {
        val value = preferences.getString(KEY, null)
        if (value == null || value.length != 4) {
            debug("No CCPA string stored")
            return CCPAData(version, null, null, null)
        }
        return CCPAData(value[0].digitToIntOrNull() ?: version, value[1].toFlag(), value[2].toFlag(), value[3].toFlag())
    }

    fun set(version: Int, data: CCPAData) {
        val value = "$version${data.noticeGiven.toChar()}${data.optOut.toChar()}${data.lspact.toChar()}"
        debug("CCPA string stored: $value")
        preferences.edit().putString(KEY, value).apply()
    }

    private fun Char.toFlag(): Boolean? = when (this) {
        'Y' -> true
        'N' -> false
        else -> null
    }

    private fun Boolean?.toChar(): Char = when (this) {
        true -> 'Y'
        false -> 'N'
        null -> '-'
    }

    companion object {
        private const val KEY = "IABUSPrivacy_String"
    }
}
