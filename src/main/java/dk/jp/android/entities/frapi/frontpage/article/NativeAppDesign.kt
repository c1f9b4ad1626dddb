/*
 * Carries optional colour, label and teaser strings for styling an article, decoded through
 * kotlinx.serialization.
 */
package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding succeeds when any key is missing.
 */
@Serializable
data class NativeAppDesign(
	val backgroundColor: String? = null,
	val kickerFontColor: String? = null,
	val titleFontColor: String? = null,
	val markerBackgroundColor: String? = null,
	val markerBorderColor: String? = null,
	val markerFontColor: String? = null,
	val markerDisplayName: String? = null,
	val listSeparatorColor: String? = null,
	val nativeAppTeaser: String? = null,
	val mostReadRankColor: String? = null
)
