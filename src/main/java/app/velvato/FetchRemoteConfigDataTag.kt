/*
 * Log tag for FetchRemoteConfigData errors, from that class's simple name.
 */
package app.velvato

object FetchRemoteConfigDataTag {
    val tag: String = FetchRemoteConfigData::class.java.simpleName
}
