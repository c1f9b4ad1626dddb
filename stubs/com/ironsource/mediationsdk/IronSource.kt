// Stand-in for the ironSource mediation SDK (not served): only the consent calls; it keeps what it was told.
package com.ironsource.mediationsdk

object IronSource {
    val state = mutableMapOf<String, String>()

    @JvmStatic
    fun setConsent(consent: Boolean) {
        state["consent"] = consent.toString()
    }

    @JvmStatic
    fun setMetaData(key: String, value: String) {
        state[key] = value
    }
}
