/*
 * Opens a service_page section from the drawer and polls until the ServicePageFragment's text view
 * contains the backend page's text. An as? cast lets the wait tolerate the previous main fragment
 * still showing.
 */
package dk.jp.android.features.servicepageView

import android.widget.TextView
import dk.jp.android.RunningApp
import dk.jp.android.entities.capi.menu.SectionsItem
import no.energiwatch.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServicePageFragmentTest {
    @Test
    fun drawerServiceItemShowsItsPageFromTheBackend() = RunningApp().use { app ->
        app.activity.onSectionOpened(SectionsItem(type = "service_page", title = "About", url = "https://www.example-newspaper.example/content/service/20001"))
        app.waitFor("service page text") {
            (app.activity.getMainFragment() as? ServicePageFragment)?.view?.findViewById<TextView>(R.id.textview_service_page)
                ?.text?.contains("News from the city") == true
        }
    }
}
