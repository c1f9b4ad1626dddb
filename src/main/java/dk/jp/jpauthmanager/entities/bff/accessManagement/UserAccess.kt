/*
 * Serializable record of a user's access flags and optional session.
 */
package dk.jp.jpauthmanager.entities.bff.accessManagement

import kotlinx.serialization.Serializable

/**
 * Every flag is required, but the session may be null.
 */
@Serializable
data class UserAccess(
    val hasAccess: Boolean,
    val hasAdFreeAccess: Boolean,
    val hasIPAccess: Boolean,
    val hasGiftAccess: Boolean,
    val hasJPLokalAccess: Boolean,
    val hasReadingListAccess: Boolean,
    val userSession: UserSession?
)
