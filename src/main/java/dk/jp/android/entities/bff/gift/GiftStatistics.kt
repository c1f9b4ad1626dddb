package dk.jp.android.entities.bff.gift

import wm.u_2

private const val giftsLimitFallback = 5
private const val giftsGivenFallback = 0

val GiftStatistics?.giftLimitWithFallback get() = this?.giftLimit ?: giftsLimitFallback
val GiftStatistics.giftsGivenWithFallback get() = this.giftsGiven ?: giftsGivenFallback
/**
 * A missing giftsAvailable counts as zero, so the limit is treated as reached.
 */
val GiftStatistics.hasLimitBeenReached get() = (this.giftsAvailable ?: 0 ) <= 0

fun GiftStatistics.getNativeAppTokenHttpUrl(articleId: Int): u_2? {
    return this.giftedContent?.find { it.gift?.contentId == articleId }?.gift?.nativeAppTokenUrl?.let { u_2.k.f(it) }
}

/**
 * At the limit, an article stays allowed if its gifted entry carries a token URL.
 */
fun GiftStatistics.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven(articleId: Int): Boolean {
    return this.hasLimitBeenReached && this.getNativeAppTokenHttpUrl(articleId) == null
}
