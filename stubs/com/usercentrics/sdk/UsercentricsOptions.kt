// Stand-in for the Usercentrics SDK's start options and ready status (not served); k() / l() are the names the
// app's code calls the setters by.
package com.usercentrics.sdk

import ic.c_2

class UsercentricsOptions(val settingsId: String) {
    var defaultLanguage: String? = null
        private set
    var loggerLevel: c_2 = c_2.NONE
        private set

    fun k(language: String) {
        defaultLanguage = language
    }

    fun l(level: c_2) {
        loggerLevel = level
    }
}

data class UsercentricsReadyStatus(
    val shouldCollectConsent: Boolean,
    val consents: List<UsercentricsServiceConsent>,
)
