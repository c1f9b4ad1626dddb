/*
 * Builds a context whose configuration carries the user's font scale and the Norwegian locale.
 * scaleAndSetLanguageContext applies the font scale first: it reads the stored preference, or on
 * first use derives a value from the system font scale and stores it. It then applies the locale
 * and turns the edited configuration into a new context, or on older platforms pushes it into the
 * existing resources. The locale step also changes process-wide defaults, so it affects every
 * later call that relies on the default locale.
 */
package activityutils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import android.util.DisplayMetrics
import androidx.core.content.edit
import androidx.core.content.res.ConfigurationHelper
import androidx.preference.PreferenceManager
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import no.energiwatch.R
import java.util.Locale
import kotlin.math.abs

fun Context.scaleAndSetLanguageContext(): Context {
    val config = resources.configuration
    applyFontScale(config, this)
    applyNorwegianLocale(config)

    return try {
        // From API 24 a new context is returned and the caller's context is left alone; below
        // that, the app's and the system's resources are changed in place and the same context is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createConfigurationContext(config)
        } else {
            val metrics: DisplayMetrics = resources.displayMetrics
            resources.updateConfiguration(config, metrics)
            Resources.getSystem()?.updateConfiguration(config, metrics)
            this
        }
    } catch (e: Exception) {
        // If building the context fails, the error is logged and the caller gets its own context
        // back unchanged.
        JPLog.logThrowable(Firebase.crashlytics, "scaleAndSetLanguageContext", e)
        this
    }
}

private fun applyFontScale(config: Configuration, context: Context) {
    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
    val key = context.getString(R.string.sharedpreferences_list_font_size)
    // The system scale is read before config.fontScale is set further down.
    val systemFontScale = context.resources.configuration.fontScale

    // The preference is stored as a string; the default "-1" marks that the user has not picked a
    // size.
    var wantedFontScale =
        (prefs.getString(key, "-1") ?: "1").toFloat() // null blir satt til "1"

    if (wantedFontScale == -1f) {
        // if user have not set font size, set it based on system font size
        val fontScaleValues =
            context.resources.getStringArray(R.array.preferences_font_scale_list_values)
                .map { it.toFloat() }

        // The chosen value is written back, so later calls take the stored value and skip this
        // branch.
        wantedFontScale = fontScaleValues.findClosestFontScale(systemFontScale)
        prefs.edit { putString(key, wantedFontScale.toString()) }
        JPLog.logInfo("", "FontScale not set, setting to: $wantedFontScale based on systemFontScale: $systemFontScale ")
    }

    config.fontScale = wantedFontScale

    val metrics = context.resources.displayMetrics
    // Holds the ratio of the screen density to 160 dpi. For example, 480 dpi gives 3.0, and a font
    // scale of 1.15 then makes scaledDensity 3.45.
    val fontScale = ConfigurationHelper.getDensityDpi(context.resources) / DisplayMetrics.DENSITY_DEFAULT.toFloat()

    // Den faktiske fontskaleringen
    metrics.scaledDensity = config.fontScale * fontScale
}

/**
 * Picks the listed value nearest the system scale. With values 0.9, 1.0 and 1.2 and a system scale
 * of 1.1, the distances are 0.2, 0.1 and 0.1, and minByOrNull keeps the first of the tied values,
 * 1.0. An empty list returns the system scale.
 */
private fun List<Float>.findClosestFontScale(systemFontScale: Float): Float =
    this.minByOrNull { abs(it - systemFontScale) } ?: systemFontScale

private fun applyNorwegianLocale(config: Configuration) {
    val norwegianLocale = Locale("no")
    // Changes the JVM-wide default locale, so formatting elsewhere in the process uses it as well.
    Locale.setDefault(norwegianLocale)

    // Sett språk for config
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        val localeList = LocaleList(norwegianLocale)
        LocaleList.setDefault(localeList)
        config.setLocale(norwegianLocale)
        config.setLocales(localeList)
    } else {
        @Suppress("DEPRECATION")
        config.locale = norwegianLocale
    }

    // Sets the layout direction from the locale, which gives left-to-right for Norwegian.
    config.setLayoutDirection(norwegianLocale)
}
