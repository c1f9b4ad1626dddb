/*
 * Holds gift quota data decoded with kotlinx.serialization, plus extensions that fill in missing
 * counts and find an article's gift token URL.
 */
package dk.jp.android.entities.bff.gift

import kotlinx.serialization.Serializable
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

@Serializable
data class GiftStatistics(
    val giftLimit: Int?,
    val giftedContent: List<GiftedContent>?,
    val giftsAvailable: Int?,
    val giftsGiven: Int?,
)

private const val giftsLimitFallback = 5
private const val giftsGivenFallback = 0

val GiftStatistics?.giftLimitWithFallback get() = this?.giftLimit ?: giftsLimitFallback
val GiftStatistics.giftsGivenWithFallback get() = this.giftsGiven ?: giftsGivenFallback
/**
 * A null giftsAvailable counts as zero, so missing data reports the limit as reached.
 */
val GiftStatistics.hasLimitBeenReached get() = (this.giftsAvailable ?: 0 ) <= 0

fun GiftStatistics.getNativeAppTokenHttpUrl(articleId: Int): HttpUrl? {
    return this.giftedContent?.find { it.gift?.contentId == articleId }?.gift?.nativeAppTokenUrl?.toHttpUrlOrNull()
}

/**
 * True only when no gifts remain and the article has no parseable token URL.
 */
fun GiftStatistics.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven(articleId: Int): Boolean {
    return this.hasLimitBeenReached && this.getNativeAppTokenHttpUrl(articleId) == null
}
