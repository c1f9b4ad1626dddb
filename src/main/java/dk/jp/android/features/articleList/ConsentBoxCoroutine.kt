/*
 * Hands the activity, wrapped in a WeakReference, to consentManagement.showCmp whenever run is
 * called.
 */
package dk.jp.android.features.articleList

import android.content.Context
import consent.ConsentManagement
import java.lang.ref.WeakReference

class ConsentBoxCoroutine(
    private val consentManagement: ConsentManagement,
    private val activity: ArticleListActivity
) {
    fun run() {
        consentManagement.showCmp(WeakReference<Context?>(activity))
    }
}
