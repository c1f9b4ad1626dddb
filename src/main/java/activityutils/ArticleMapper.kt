/*
 * Converts a content-API Article into the FRAPIArticle shape used for frontpage-style lists, and
 * reports whether an article counts as locked. The mapping takes the first primary top image,
 * wraps its small and thumb URLs in NativeAppUrls inside an Image, and fills the other
 * FRAPIArticle slots by position, leaving unmapped ones null.
 */
package activityutils

import app.network.bff.resolveId
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.android.entities.frapi.frontpage.article.Image
import dk.jp.android.entities.frapi.frontpage.article.Markers
import dk.jp.android.entities.frapi.frontpage.article.NativeAppDesign
import dk.jp.android.entities.frapi.frontpage.article.NativeAppUrls

/**
 * Only an explicit locked = false unlocks; a null article or a null flag both count as locked.
 */
fun Article?.getLockedState(): Boolean = this?.locked != false

fun Article?.toFrapiArticle(): FRAPIArticle? {
    this ?: return null
    // The resolved id must parse as an Int, so an id such as "abc" makes the whole mapping return
    // null.
    val articleId = resolveId()?.toIntOrNull() ?: return null
    // Without a primary top image, both urls and image stay null and the article maps with no
    // image.
    val primaryImage = topImages?.firstOrNull { it.primary }
    val urls = primaryImage?.let {
        NativeAppUrls(
            it.small?.url,
            it.thumb?.url,
            null,
            null
        )
    }
    val image = primaryImage?.let {
        Image(
            it.imageCaption,
            null,
            null,
            urls
        )
    }

    // FRAPIArticle's arguments are positional, so their order must match its constructor exactly.
    return FRAPIArticle(
        null,
        null,
        null,
        articleId,
        image,
        null,
        desktopUrl,
        Markers(
            breakingNews = breakingNews,
            contentSourceFinans = isCrossPublishedFinans,
            forSubscribers = locked
        ),
        NativeAppDesign(),
        null,
        teasers?.frontpage,
        titles?.frontpage
    )
}
