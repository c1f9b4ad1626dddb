package dk.jp.common

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.OkHttpClient

/**
 * The one OkHttp client shared by the app's network calls.
 *
 * When [localBackendUrl] is set (system property `backend.local.url`, e.g. `http://127.0.0.1:8080`),
 * requests to the backend hosts are sent to that server instead, keeping path, query and the
 * original `Host` header.
 */
object SecureDnsHttpClient {
    @JvmStatic
    @Volatile
    var localBackendUrl: String? = System.getProperty("backend.local.url")

    private val backendHosts = setOf("api.spreaker.com", "widget.spreaker.com", "gadk.hit.gemius.pl")

    private fun isBackendHost(host: String) = host.endsWith(".example") || host in backendHosts

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor(Interceptor { chain ->
            val request = chain.request()
            val local = localBackendUrl?.toHttpUrlOrNull()
            if (local == null || !isBackendHost(request.url.host)) {
                chain.proceed(request)
            } else {
                val url = request.url.newBuilder().scheme(local.scheme).host(local.host).port(local.port).build()
                chain.proceed(request.newBuilder().url(url).header("Host", request.url.host).build())
            }
        }).build()
    }

    @JvmStatic
    fun httpClient(): OkHttpClient = client
}
