package dk.jp.jpauthmanager.entities.internal

/**
 * What the signed-in (or anonymous) user may do, as published by the auth manager.
 */
data class UserAccessData(
    val waitingForAccessDataGettingUpdated: Boolean,
    val isLoggedIn: Boolean,
    val grantAccess: Boolean,
    val grantAccessLight: Boolean,
    val nameOfUser: String?,
    val emailOfUser: String?,
    val hasAdFreeAccess: Boolean,
    val hasDeviceLimitBeenReached: Boolean,
    val hasIPAccess: Boolean,
    val hasReadingListAccess: Boolean,
    val hasGiftAccess: Boolean,
    val ssoId: String?
)
