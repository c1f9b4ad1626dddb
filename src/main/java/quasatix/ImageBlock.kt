/*
 * Type-9 content item wrapping an ImageItem. The ImageItem is built either from a single URL or
 * from an inline image's small and big variants plus its caption.
 */
package quasatix

import dk.jp.android.entities.capi.article.InlineImageItem
import dk.jp.android.features.imageView.ImageItem

class ImageBlock(val imageItem: ImageItem) : ArticleContentItem {

    companion object ImageBlockFactory {
        /**
         * Passes the same URL in both places where fromInlineImage passes small and big, with no
         * caption.
         */
        fun fromUrl(imgSrc: String): ImageBlock = ImageBlock(ImageItem(imgSrc, imgSrc, null))

        /**
         * Never throws on null: a missing item, size or URL just leaves that ImageItem argument
         * null.
         */
        fun fromInlineImage(inlineImageItem: InlineImageItem?): ImageBlock {
            val small = inlineImageItem?.small?.url
            val big = inlineImageItem?.big?.url
            val caption = inlineImageItem?.imageCaption
            val imageItem = ImageItem(small, big, caption)
            return ImageBlock(imageItem)
        }
    }

    override val type: Int = 9
}
