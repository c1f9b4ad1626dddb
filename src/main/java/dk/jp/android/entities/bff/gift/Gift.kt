/*
 * Serializable gift record whose token URL can be set after creation.
 */
package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable

@Serializable
data class Gift(val contentId: Int?, val site: String?, val ssoId: String?, var nativeAppTokenUrl: String? = null)
