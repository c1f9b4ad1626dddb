package dk.jp.android.entities.frapi.frontpage.banners

import kotlinx.serialization.Serializable

/**
 * Either dimension may be null; nothing here checks or defaults them.
 */
@Serializable
data class NativeAppBannerSize(
        val height: Int?,
        val width: Int?
)
