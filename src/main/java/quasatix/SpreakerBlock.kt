package quasatix

import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import kotlinx.coroutines.Deferred

class SpreakerBlock(
    val deferredSpreakerShowEpisodes: Deferred<SpreakerShowEpisodes>,
    val deferredSpreakerShow: Deferred<SpreakerShow>,
    val doWhenFailing: Pair<() -> Deferred<SpreakerShowEpisodes>, () -> Deferred<SpreakerShow>>,
) : ArticleContentItem {

    override val type: Int = 15
}
