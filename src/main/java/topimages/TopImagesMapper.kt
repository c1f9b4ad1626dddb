package topimages

import dk.jp.android.entities.capi.article.TopImagesItem

/**
 * The top images that can be shown: those with a small or a big image URL, in their given order.
 */
fun List<TopImagesItem>.toTopImagesList(): List<TopImagesItem> =
    filter { !it.small?.url.isNullOrBlank() || !it.big?.url.isNullOrBlank() }
