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
   * Recomputed on each access; only articles whose openExternally() is true count, and duplicate
   * ids collapse.
   */
  val articleIds: Set<String>
    get() = zones
        .asSequence()
        .map { it.frapiArticles }
        .flatten()
        .filter { it.openExternally() }
        .map { it.id.toString() }
        .toSet()

  /**
   * Also true when articles exist but none open externally.
   */
  fun containsNoArticles() = articleIds.isEmpty()
}
