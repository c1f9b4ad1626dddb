/*
 * A single shared factory whose SSL sockets have only TLSv1.2 enabled.
 */
package ssl

object Tls12SocketFactory : TlsSocketFactory("TLSv1.2")
