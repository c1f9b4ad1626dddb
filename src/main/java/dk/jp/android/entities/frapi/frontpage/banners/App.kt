/*
 * Serializable wrapper whose only field, nativeAppBanners, may be absent from the payload.
 */
package dk.jp.android.entities.frapi.frontpage.banners

import kotlinx.serialization.Serializable

@Serializable
data class App(
        var nativeAppBanners: NativeAppBanners?
)
