/*
 * A preference that uses the preference_version layout and shows the app's versionName as its
 * summary. The version is read once from the package manager when the preference is built.
 */
package dk.jp.android.features.settings

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import no.energiwatch.R

class VersionPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    Preference(context, attrs, defStyleAttr) {
    init {
        val applicationContext = context.applicationContext

        layoutResource = R.layout.preference_version

        summary = applicationContext.packageManager
            .getPackageInfo(applicationContext.packageName, 0).versionName
    }
}
