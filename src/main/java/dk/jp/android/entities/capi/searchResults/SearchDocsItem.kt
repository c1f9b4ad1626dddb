/*
 * Holds one deserialized search result and derives from its fields the article id, a relative
 * publish date and whether lists show the locked marker.
 */
package dk.jp.android.entities.capi.searchResults

import activityutils.extractContentArticleId
import activityutils.toRelativeString
import activityutils.toVisibility
import config.AppConfig
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
data class SearchDocsItem(
    var publishEpoch: Long? = null,
    var publishInfo: String? = null,
    var homeSectionName: String? = null,
    var title: String? = null,
    var locked: Boolean? = false,
    var url: String? = null,
    var teaser: String? = null
) {

    fun getArticleId(): String? = url?.extractContentArticleId()

    /**
     * Date takes milliseconds, so publishEpoch is read as epoch milliseconds; a null epoch gives
     * null.
     */
    fun getRelativeDate(): String? = publishEpoch?.let { publishEpoch -> Date(publishEpoch).toRelativeString() }

    // The locked marker is only shown for locked articles when the config flag allows it
    fun lockedArticleVisibilityOnLists() = (locked?.let {
        // A null locked value also ends as false before toVisibility.
        if (it) {
            AppConfig.show_article_locked_state_in_article_lists
        } else {
            false
        }
    } ?: false).toVisibility()

}
