/*
 * Trims a URL, then upgrades http to https or prefixes https when there is no scheme.
 */
package app.consent.ui

fun String.normalizeUrl(): String {
  val url = this.trim()
  if (url.isBlank()) return url
  return if (url.contains("://")) url.replace("http://", "https://") else "https://$url"
}
