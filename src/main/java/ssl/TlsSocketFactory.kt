/*
 * Wraps a platform SSL socket factory so every SSLSocket it creates has just one TLS protocol
 * enabled. Each createSocket overload forwards to a delegate factory, built on first use from
 * createSslContext, and then passes the socket through enableProtocols. Subclasses choose the
 * protocol through the constructor and may override createSslContext to change how the context is
 * set up.
 */
package ssl

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

abstract class TlsSocketFactory(
    val protocol: String,
) : SSLSocketFactory() {

    /**
     * Holds exactly one entry, so enabling it replaces the socket's whole protocol list rather
     * than adding to it.
     */
    private val protocols = arrayOf(protocol)

    /**
     * Built only on first use, so an overridden createSslContext is not called while this base
     * class is still being constructed.
     */
    private val delegate by lazy {
        createSslContext().socketFactory
    }

    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return delegate.createSocket(s, host, port, autoClose).enableProtocols()
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return delegate.createSocket(host, port).enableProtocols()
    }

    @Throws(IOException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return delegate.createSocket(host, port, localHost, localPort).enableProtocols()
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return delegate.createSocket(host, port).enableProtocols()
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return delegate.createSocket(address, port, localAddress, localPort).enableProtocols()
    }

    open fun createSslContext(): SSLContext = SSLContext.getInstance(protocol).apply {
        // Null key managers, trust managers and random source make the context fall back to the
        // installed defaults.
        init(null, null, null)
    }

    private fun Socket.enableProtocols(): Socket {
        // Sockets that are not an SSLSocket are returned unchanged.
        if (this is SSLSocket) {
            enabledProtocols = protocols
        }
        return this
    }
}
