/*
 * Binds gift-limit content onto a bottom-sheet content binding, passing the held statistics'
 * giftLimitWithFallback rather than a raw limit.
 */
package dk.jp.android.utils

import activityutils.setGiftLimitContent
import app.databinding.BottomSheetContentBinding
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.android.entities.bff.gift.giftLimitWithFallback

class GiftLimitBinder(
    private val statistics: GiftStatistics,
) : (BottomSheetContentBinding) -> Unit {
    override fun invoke(bc: BottomSheetContentBinding) =
        bc.setGiftLimitContent(statistics.giftLimitWithFallback)
}
