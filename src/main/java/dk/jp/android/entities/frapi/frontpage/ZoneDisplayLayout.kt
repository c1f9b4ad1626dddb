package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.Serializable

/**
 * Display layout of a zone, read from its string value by [ZoneDisplayLayoutSerializer].
 */
@Serializable(with = ZoneDisplayLayoutSerializer::class)
enum class ZoneDisplayLayout {
  /**
   * Lowercase default is also the fallback for any unrecognised layout string.
   */
  default,
  LATEST_NEWS,
  MOST_READ
}
