/*
 * Base fragment that attaches with the context from scaleAndSetLanguageContext and returns its
 * host as an ArticleListActivity, or null for any other host.
 */
package dk.jp.android.features.shared

import activityutils.scaleAndSetLanguageContext
import android.content.Context
import androidx.fragment.app.Fragment
import dk.jp.android.features.articleList.ArticleListActivity

open class BaseFragment : Fragment() {

    fun getArticleListActivity() = activity as? ArticleListActivity

    override fun onAttach(context: Context) {
        super.onAttach(context.scaleAndSetLanguageContext())
    }
}
