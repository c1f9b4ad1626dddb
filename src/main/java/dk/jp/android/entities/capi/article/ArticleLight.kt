/*
 * Holds an article's list-level fields, each defaulted so Firestore and kotlinx serialization can
 * build it with no arguments.
 */
package dk.jp.android.entities.capi.article

import activityutils.toVisibility
import com.google.firebase.firestore.IgnoreExtraProperties
import config.AppConfig
import dk.jp.android.entities.capi.article.articleLight.Teaser
import java.io.Serializable

/**Light version of an article, as shown in article lists.**/

@IgnoreExtraProperties
@kotlinx.serialization.Serializable
data class ArticleLight(
    var sectionName: String = "",
    var publishedTime: String = "",
    var title: String = "",
    var locked: Boolean = false,
    var url: String = "",
    var teaser: Teaser? = null,
    var desktopUrl: String = ""
) : Serializable {

    /**
     * Locked state counts only when AppConfig enables it for lists; toVisibility turns the
     * combined Boolean into the returned Int.
     */
    fun lockedArticleVisibilityOnLists(): Int {
        return (this.locked && AppConfig.show_article_locked_state_in_article_lists ).toVisibility()
    }
}
