// Stand-in for the Usercentrics SDK's legal-basis translations (not served), as read from JSON; b() is the name the
// app's code calls.
package com.usercentrics.sdk.v2.translation.data

import kotlinx.serialization.Serializable

@Serializable
data class LegalBasisLocalization(val labels: TranslationLabels = TranslationLabels(), val data: Map<String, String> = emptyMap()) {
    fun b(): TranslationLabels = labels
}

@Serializable
data class TranslationLabels(val controllerIdTitle: String = "") {
    fun b(): String = controllerIdTitle
}
