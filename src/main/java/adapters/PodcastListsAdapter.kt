/*
 * Shows one podcast-list card per SpreakerBlock in a RecyclerView. setSections supplies the
 * blocks. onCreateViewHolder inflates article_content_podcast_list into an
 * ArticleSpreakerShowContentHolder, and onBindViewHolder hands the block at that position to the
 * holder's bind.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.article.holders.ArticleSpreakerShowContentHolder
import quasatix.SpreakerBlock
import no.energiwatch.R

/**
 * One show card per podcast section of the podcast menu.
 */
class PodcastListsAdapter : RecyclerView.Adapter<ArticleSpreakerShowContentHolder>() {

    /**
     * Starts empty, so the list has no rows until setSections is called.
     */
    private var sections: List<SpreakerBlock> = listOf()

    fun setSections(sections: List<SpreakerBlock>) {
        this.sections = sections
    }

    override fun getItemCount(): Int = sections.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArticleSpreakerShowContentHolder =
        ArticleSpreakerShowContentHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.article_content_podcast_list, parent, false)
        )

    override fun onBindViewHolder(holder: ArticleSpreakerShowContentHolder, position: Int) {
        holder.bind(sections[position])
    }
}
