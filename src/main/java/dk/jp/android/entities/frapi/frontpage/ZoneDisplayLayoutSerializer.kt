/*
 * Converts ZoneDisplayLayout to and from its exact constant name as a string. Unknown strings are
 * logged to Crashlytics instead of being thrown, so one unexpected layout won't fail decoding.
 */
package dk.jp.android.entities.frapi.frontpage

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes [ZoneDisplayLayout] as a plain string; unknown values are reported and read as [ZoneDisplayLayout.default].
 */
object ZoneDisplayLayoutSerializer : KSerializer<ZoneDisplayLayout> {
  /**
   * The primitive string kind makes formats write the enum as a bare string.
   */
  override val descriptor: SerialDescriptor =
    PrimitiveSerialDescriptor("ZoneDisplayLayout", PrimitiveKind.STRING)

  override fun deserialize(decoder: Decoder): ZoneDisplayLayout {
    val value = decoder.decodeString()
    // Matching is case-sensitive: "most_read" reaches the else branch and becomes default.
    return when (value) {
      "default" -> ZoneDisplayLayout.default
      "MOST_READ" -> ZoneDisplayLayout.MOST_READ
      "LATEST_NEWS" -> ZoneDisplayLayout.LATEST_NEWS
      else -> {
        with(JPLog) {
          // fillInStackTrace records the stack at this point for the report.
          logThrowable(
            Firebase.crashlytics,
            "ZoneDisplayLayoutSerializer",
            IllegalArgumentException("$value is not supported").fillInStackTrace()
          )
        }

        ZoneDisplayLayout.default
      }
    }
  }

  override fun serialize(encoder: Encoder, value: ZoneDisplayLayout) {
    // This when is exhaustive, so a new constant won't compile until it is mapped here, while
    // deserialize also needs its own case.
    val string = when (value) {
      ZoneDisplayLayout.default -> "default"
      ZoneDisplayLayout.MOST_READ -> "MOST_READ"
      ZoneDisplayLayout.LATEST_NEWS -> "LATEST_NEWS"
    }
    encoder.encodeString(string)
  }
}
