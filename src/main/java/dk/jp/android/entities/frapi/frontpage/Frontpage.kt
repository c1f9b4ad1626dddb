package dk.jp.android.entities.frapi.frontpage

import dk.jp.android.entities.WhenSavedFromBFFInterface
import kotlinx.serialization.Serializable

@Serializable
data class Frontpage(
  val id: String?,
  val infoTicker: InfoTicker?,
  val zones: List<Zone>,
  val title: String?,
  val metadata: FrontpageMetadata,
) : WhenSavedFromBFFInterface {

  override var whenSavedFromBFF: Long? = null

  /**
   * Recomputed on each access; only articles that open in the app count, and duplicate ids
   * collapse.
   */
  val articleIds: Set<String>
    get() = zones
        .asSequence()
        .mapNotNull { it.frapiArticles }
        .flatten()
        .filter { !it.openExternally() }
        .map { it.id.toString() }
        .toSet()

  /**
   * Also true when articles exist but all open externally.
   */
  fun containsNoArticles() = articleIds.isEmpty()
}
