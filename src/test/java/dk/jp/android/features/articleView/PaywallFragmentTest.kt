/*
 * Drives a locked article through each sign-in state in one running app. The paywall first asks
 * the reader to log in. After login it reports no access. It disappears once the server grants
 * access and the auth manager refreshes. It returns, asking for login, when the drawer's log-out
 * item is used. Each step polls with app.waitFor on a condition instead of asserting at once,
 * because paywall and menu changes arrive asynchronously.
 */
package dk.jp.android.features.articleView

import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import backend.UserGrant
import com.google.android.material.navigation.NavigationView
import dk.jp.android.RunningApp
import kotlinx.coroutines.launch
import no.energiwatch.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PaywallFragmentTest {
    @Test
    fun lockedArticleShowsThePaywallUntilASignedInUserHasAccessAndLocksAgainWhenTheDrawerSignsOut() = RunningApp().use { app ->
        val activity = app.activity
        // Finds the paywall by tag among the article fragment's children. The result is null while
        // another fragment is main or no paywall is attached, and that null is how the unlock step
        // is detected.
        fun paywall() = (activity.getMainFragment() as? ArticleViewFragment)?.childFragmentManager?.findFragmentByTag("PAYWALL_FRAGMENT")?.view
        fun shows(message: Int) = paywall()?.findViewById<TextView>(R.id.message_text)?.text == activity.getString(message)

        activity.handleArticleSelected("10004", null)
        app.waitFor("paywall asking to log in") { shows(R.string.paywall_not_loggedin) && paywall()!!.isShown }
        paywall()!!.findViewById<Button>(R.id.action_button).performClick()
        app.completeLogin()
        // Signed in, but the backend grants nothing until the test asks it to.
        app.waitFor("paywall without access") { shows(R.string.paywall_no_access) }

        app.server.grantAccess("reader", UserGrant(hasAccess = true))
        activity.lifecycleScope.launch { activity.authManager.refresh() }
        app.waitFor("article unlocked") { paywall() == null && activity.getMainFragment() is ArticleViewFragment }

        // Signed in, the drawer's login item reads "Log out" and signs out.
        val menu = activity.findViewById<NavigationView>(R.id.navigation).menu
        fun item(title: Int) = (0 until menu.size()).map { menu.getItem(it) }.singleOrNull { it.title == activity.getString(title) }
        app.waitFor("log out item") { item(R.string.logout) != null }
        menu.performIdentifierAction(item(R.string.logout)!!.itemId, 0)
        app.waitFor("paywall after logout") { shows(R.string.paywall_not_loggedin) && item(R.string.login) != null }
    }
}
