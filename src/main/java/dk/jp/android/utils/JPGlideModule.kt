/*
 * Configures the app-wide Glide loader so that URL fetches go through the shared secure-DNS OkHttp
 * client, and SVG input streams are decoded and turned into drawables.
 */
package dk.jp.android.utils

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import com.caverock.androidsvg.SVG
import svg.SvgDecoder
import svg.SvgDrawableTranscoder
import dk.jp.common.SecureDnsHttpClient
import java.io.InputStream

@GlideModule
class JPGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client = SecureDnsHttpClient.httpClient()
        // Replacing rather than appending the GlideUrl loader makes URL loads use this client
        // instead of Glide's default fetcher.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
        // SVG path: an InputStream is decoded to SVG, then transcoded to PictureDrawable for
        // display.
        registry.register(SVG::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .append(InputStream::class.java, SVG::class.java, SvgDecoder())
    }
}
