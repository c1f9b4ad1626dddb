// Stands in for Glide's concurrent integration (GlideFutures), which Maven Central does not serve.
package com.bumptech.glide.integration.concurrent

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.google.common.util.concurrent.ListenableFuture

object GlideFutures {
    /** Starts the request; the future completes with the resource or fails with the load error. */
    @JvmStatic
    fun <T : Any> submit(requestBuilder: RequestBuilder<T>): ListenableFuture<T> =
        CallbackToFutureAdapter.getFuture { completer ->
            requestBuilder.listener(object : RequestListener<T> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean): Boolean {
                    completer.setException(e ?: GlideException("load failed"))
                    return false
                }

                override fun onResourceReady(resource: T, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    completer.set(resource)
                    return false
                }
            }).submit()
            "GlideFutures.submit"
        }
}
