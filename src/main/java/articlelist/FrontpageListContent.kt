/*
 * Wraps optional frontpage metadata as list content with a null tag.
 */
package articlelist

import dk.jp.android.entities.frapi.frontpage.FrontpageMetadata
import dk.jp.android.features.articleList.ArticleListContent

class FrontpageListContent(val frontpageMetadata: FrontpageMetadata?) : ArticleListContent(null)
