package app.consent.ui

import com.usercentrics.sdk.UsercentricsUserInteraction

/**
 * What the user did in the consent layers.
 */
enum class UserInteraction {
    ACCEPT_ALL, DENY_ALL, GRANULAR, NO_INTERACTION;
}

internal fun UsercentricsUserInteraction.toAction(): UserInteraction = UserInteraction.valueOf(name)
