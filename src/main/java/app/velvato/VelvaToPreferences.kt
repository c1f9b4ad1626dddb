/*
 * Records which one-time dialogs have been shown, as a string set of ids in default shared
 * preferences under "one_time_dialog_list".
 */
package app.velvato

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import dk.jp.android.app.JpApplication

class VelvaToPreferences {
    //region Preferences
    val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(JpApplication.instance)

    /**
     * True when the set is absent or lacks the id.
     */
    fun shouldShowDialog(dialogUUID: String): Boolean =
            (preferences.getStringSet(
                    "one_time_dialog_list",
                    null)
                    ?.contains(dialogUUID) ?: false)
                    .not()

    fun markDialogShown(dialogUUID: String) {
        val prefStringSet =
                preferences.getStringSet(
                        "one_time_dialog_list",
                        emptySet())
                        ?.toMutableSet()
        prefStringSet?.add(dialogUUID)

        // commit writes synchronously, blocking the caller until stored.
        preferences.edit().putStringSet("one_time_dialog_list", prefStringSet).commit()
    }
    //endregion Preferences
}
