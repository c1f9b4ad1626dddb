/*
 * Serializable menu model that flattens its section tree into a set of front-page ids.
 * getFrontpageIds seeds two fixed ids, then adds whatever the recursive getSectionIds collects
 * from every nesting level, with the set dropping duplicates.
 */
package dk.jp.android.entities.capi.menu

import activityutils.extractSectionOrTemplateId
import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.entities.WhenSavedFromBFFInterface
import kotlinx.serialization.Serializable

@Serializable
@IgnoreExtraProperties
data class Menu(
    var defaultStartPages: DefaultStartPages? = null,
    var sections: List<SectionsItem>? = null
) : WhenSavedFromBFFInterface {

    /**
     * Declared in the body, so it is left out of the generated equals, hashCode, copy and
     * toString.
     */
    override var whenSavedFromBFF: Long? = null

    // Collects the ids of nested child sections first, then the id taken from each section's url.
    private fun getSectionIds(sectionItems: List<SectionsItem>): Set<String> {
        return sectionItems.map { section ->
            val childIds = section.children
                ?.let{ children -> getSectionIds(children) }
                ?.takeIf { it.isNotEmpty() }
            val sectionsUrlAsId by lazy { section.url?.extractSectionOrTemplateId() }
            // An id found both in a child and in the parent url appears once after the union, and
            // a null url or null extracted id adds nothing.
            childIds.orEmpty().union(listOfNotNull(sectionsUrlAsId))
        }.flatten().toSet()
    }

    fun getFrontpageIds(): Set<String> {
        // The two fixed ids are present even when sections is null, so the result is never empty.
        return mutableSetOf("frontpage", "latestNews").also { set ->
            this.sections?.let { sectionItems ->
                set += getSectionIds(sectionItems)
            }
        }
    }
}
