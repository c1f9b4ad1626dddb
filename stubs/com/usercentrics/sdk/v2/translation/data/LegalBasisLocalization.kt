// Stand-in for the Usercentrics SDK's legal-basis translations (not served): the labels by key, as read from JSON.
package com.usercentrics.sdk.v2.translation.data

import kotlinx.serialization.Serializable

@Serializable
data class LegalBasisLocalization(val labelsAria: Map<String, String> = emptyMap(), val data: Map<String, String> = emptyMap())
