// Stand-in for the Usercentrics SDK's consent types (not served): a service's consent and the user's interaction.
package com.usercentrics.sdk

data class UsercentricsServiceConsent(
    val templateId: String,
    val status: Boolean,
    val type: String? = null,
    val dataProcessor: String = "",
    val version: String = "",
)

enum class UsercentricsUserInteraction {
    ACCEPT_ALL, DENY_ALL, GRANULAR, NO_INTERACTION;
}
