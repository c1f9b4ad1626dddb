package ssl

import java.net.URLConnection

object UrlConnectionTlsConfigurer {
    /**
     * Keeps the unread parameters from raising compiler warnings.
     */
    @Suppress("unused")
    fun apply(
        socketFactory: TlsSocketFactory,
        urlConnection: URLConnection,
    ) {
        // Intentionally leaves the connection unchanged.
    }
}
