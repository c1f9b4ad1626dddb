// Stand-in for the Xandr (AppNexus) SDK's GDPR settings (not served): keeps the TC string and the
// "consent required" flag in the app's default preferences under the IAB keys the ad SDK reads.
package com.appnexus.opensdk

import android.content.Context

object ANGDPRSettings {
    private const val CONSENT_STRING = "IABConsent_ConsentString"
    private const val SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR"

    private fun prefs(context: Context) = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    @JvmStatic
    fun setConsentString(context: Context?, consentString: String) {
        context ?: return
        prefs(context).edit().putString(CONSENT_STRING, consentString).apply()
    }

    @JvmStatic
    fun setConsentRequired(context: Context?, required: Boolean) {
        context ?: return
        prefs(context).edit().putString(SUBJECT_TO_GDPR, if (required) "1" else "0").apply()
    }

    @JvmStatic
    fun reset(context: Context?) {
        context ?: return
        prefs(context).edit().remove(CONSENT_STRING).remove(SUBJECT_TO_GDPR).apply()
    }
}
