/*
 * Serializable article image data: caption, file name, URL prefix and native app URLs.
 */
package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

@Serializable
data class Image(
    val caption: String?,
    val fileName: String?,
    val urlPrefix: String?,
    val nativeAppUrls: NativeAppUrls?,
)
