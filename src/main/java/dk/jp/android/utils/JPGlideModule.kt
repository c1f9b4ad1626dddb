package dk.jp.android.utils

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.module.AppGlideModule
import d4.g_2
import svg.SvgDecoder
import svg.SvgDrawableTranscoder
import dk.jp.common.SecureDnsHttpClient
import java.io.InputStream

@GlideModule
class JPGlideModule : AppGlideModule() {
    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        val client = SecureDnsHttpClient.httpClient()
        // GlideUrl loads go through the OkHttp loader built on the SecureDnsHttpClient client.
        registry.r(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
        // SVG path: an InputStream is decoded to g_2, then transcoded to PictureDrawable for
        // display.
        registry.register(g_2::class.java, PictureDrawable::class.java, SvgDrawableTranscoder())
            .c(InputStream::class.java, g_2::class.java, SvgDecoder())
    }
}
