/*
 * Tests the settings screen opened from the article list activity, with Firebase Messaging
 * replaced by a Robolectric shadow. The shadow returns a completed token task at once and records
 * each topic subscribe or unsubscribe in a shared list that the notification test reads. idleUntil
 * advances the main looper in 10 ms steps, with real sleeps so background work can finish, for at
 * most 20 seconds. It returns without failing on timeout and leaves the assertions to report.
 */
package dk.jp.android.features.settings

import android.os.Looper
import androidx.preference.ListPreference
import androidx.preference.SwitchPreferenceCompat
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import dk.jp.android.features.articleList.ArticleListActivity
import java.time.Duration
import no.energiwatch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Messaging without Google's servers: a token at once, topic calls written down. */
@Implements(FirebaseMessaging::class)
class ShadowFirebaseMessaging {
    @Implementation fun getToken(): Task<String> = Tasks.forResult("token")
    @Implementation fun subscribeToTopic(topic: String): Task<Void> = Tasks.forResult<Void>(null).also { calls += "subscribe $topic" }
    @Implementation fun unsubscribeFromTopic(topic: String): Task<Void> = Tasks.forResult<Void>(null).also { calls += "unsubscribe $topic" }

    companion object {
        /**
         * The list is synchronized because topic calls may arrive on a thread other than the one
         * reading it.
         */
        val calls: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

        @JvmStatic @Implementation
        fun getInstance(): FirebaseMessaging {
            val unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
            val messaging = unsafe.javaClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, FirebaseMessaging::class.java)
            // What Robolectric's constructor would do: tie the instance to its shadow.
            FirebaseMessaging::class.java.getDeclaredField("__robo_data__").apply { isAccessible = true }.set(messaging, ShadowFirebaseMessaging())
            return messaging as FirebaseMessaging
        }
    }
}

/** Settings from the drawer: the notifications switch, the version row and the font size. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFirebaseMessaging::class], instrumentedPackages = ["com.google.firebase.messaging"])
class SettingsFragmentTest {
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    private fun openSettings(): SettingsFragment {
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        activity.onSupportRequested()
        idleUntil { activity.getMainFragment() is SettingsFragment }
        return activity.getMainFragment() as SettingsFragment
    }

    @Test
    fun notificationSwitchTogglesTopicSubscription() {
        val settings = openSettings()
        val activity = settings.requireActivity()
        val switch = settings.findPreference<SwitchPreferenceCompat>(activity.getString(R.string.sharedpreferences_notification_key))!!
        assertTrue(switch.isVisible && switch.isChecked)
        val topic = activity.getString(R.string.firebase_cloud_messages_topic)

        // The switch starts checked, so the first click turns it off and unsubscribes and the
        // second turns it on and subscribes. Waiting after each click keeps the recorded order
        // fixed.
        switch.performClick()
        idleUntil { ShadowFirebaseMessaging.calls.isNotEmpty() }
        switch.performClick()
        idleUntil { ShadowFirebaseMessaging.calls.size == 2 }
        assertEquals(listOf("unsubscribe $topic", "subscribe $topic"), ShadowFirebaseMessaging.calls)
    }

    @Test
    fun versionRowShowsTheAppVersion() {
        val settings = openSettings()
        assertEquals("1.0", settings.findPreference<VersionPreference>("version")!!.summary)
    }

    @Test
    fun fontSizeChosenAppliesAtTheNextStart() {
        val settings = openSettings()
        val fontSize = settings.findPreference<ListPreference>(settings.getString(R.string.sharedpreferences_list_font_size))!!
        val largest = fontSize.entryValues.last().toString()
        // As the list's dialog sets a picked entry: the change listener is asked, then the value stored.
        if (fontSize.callChangeListener(largest)) fontSize.value = largest
        // The last entry value is taken as the largest. It must parse as a float equal to the
        // fontScale of the freshly started activity.
        val next = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        assertEquals(largest.toFloat(), next.resources.configuration.fontScale)
    }
}
