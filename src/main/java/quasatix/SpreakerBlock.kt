/*
 * Type-15 content item holding pending episode and show lookups. doWhenFailing pairs two
 * functions, each returning a new Deferred of the matching type in the same order.
 */
package quasatix

import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import kotlinx.coroutines.Deferred

class SpreakerBlock(
    val deferredShowEpisodes: Deferred<SpreakerShowEpisodes?>,
    val deferredShow: Deferred<SpreakerShow?>,
    val doWhenFailing: Pair<() -> Deferred<SpreakerShowEpisodes?>, () -> Deferred<SpreakerShow?>>,
) : ArticleContentItem {

    override val type: Int = 15
}
