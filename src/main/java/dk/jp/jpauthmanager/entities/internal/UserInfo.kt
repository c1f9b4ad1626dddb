package dk.jp.jpauthmanager.entities.internal

import kotlinx.serialization.Serializable

/**
 * The user info and grants kept between app starts by UserInfoManager.
 */
@Serializable
data class UserInfo(
    var emailAddress: String?,
    var grantAccess: Boolean,
    var grantAccessLight: Boolean,
    var nameOfUser: String?,
    var ssoId: String?,
    var hasAdFreeAccess: Boolean,
    var hasGiftGrant: Boolean,
    var hasReadingListGrant: Boolean
)
