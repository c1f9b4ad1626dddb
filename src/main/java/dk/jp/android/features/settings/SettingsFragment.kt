/*
 * Shows the settings screen inflated from R.xml.preferences and turns clicks on its entries into
 * actions on the hosting ArticleListActivity: a consent refresh, the notification toggle, system
 * notification settings, a feedback email, a rating intent and the license list. Listeners are
 * attached in onViewCreated only when the host is an ArticleListActivity. Two notification entries
 * take turns being visible. On each resume, and after the permission dialog returns,
 * updatePreferenceStates reads the system notification state and shows either the toggle or the
 * entry that asks for permission.
 */
package dk.jp.android.features.settings

import activityutils.scaleAndSetLanguageContext
import activityutils.articleListActivity
import activityutils.startActivitySafely
import activityutils.startIntentIfOnline
import activityutils.toggleNotifications
import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import auth2.ApplicationFunctions
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import config.AppConfig
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.app.JpApplication
import dk.jp.android.features.articleList.ArticleListActivity
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import no.energiwatch.R

@AndroidEntryPoint(PreferenceFragmentCompat::class)
class SettingsFragment : Hilt_SettingsFragment() {

    @Inject
    lateinit var deviceInformationInterface: ApplicationFunctions

    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * fragment is created. The result only triggers a refresh, which reads the system state again.
     */
    private val permissionLauncher = (this as Fragment).registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        onPermissionResult(granted)
    }

    private fun areNotificationsEnabled(): Boolean {
        // Reads the system's per-app notification switch. It decides both which entries show and
        // whether asking is needed.
        return NotificationManagerCompat.from(JpApplication.instance).areNotificationsEnabled()
    }

    private fun requestNotificationPermission() {
        if (!areNotificationsEnabled()) {
            // From Android 13 notifications need the POST_NOTIFICATIONS runtime permission and its
            // dialog. Older releases have no dialog, so the user is sent to the system settings,
            // but only when articleListActivity yields an activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                articleListActivity?.let { activity ->
                    openAppNotificationSettings(activity)
                }
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)
    }

    override fun onAttach(context: Context) {
        // Attaches with the context returned by scaleAndSetLanguageContext instead of the raw one.
        super.onAttach(context.scaleAndSetLanguageContext())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val activity = activity as? ArticleListActivity

        // Runs on the main thread in the activity's lifecycleScope, so these UI calls are dropped
        // if the activity is destroyed first.
        activity?.lifecycleScope?.launch(Dispatchers.Main) {
            activity.updateDividerColor(ContextCompat.getColor(activity, R.color.colorPrimary))
            activity.updateNavigation(null, updateFragment = true)
        }

        // ACTION_SENDTO with a bare mailto: URI limits the targets to email apps. The user id goes
        // in the body. If no app resolves the chooser, takeIf yields null and the feedback entry
        // then does nothing.
        val intent = activity?.resources?.let {
            val feedbackEmailAddress = it.getString(R.string.feedback_email_address)
            val feedbackEmailSubject = it.getString(R.string.feedback_email_subject)
            val userId = deviceInformationInterface.getUserId()

            Intent(Intent.ACTION_SENDTO, "mailto:".toUri()).apply {
                putExtra(Intent.EXTRA_EMAIL, arrayOf(feedbackEmailAddress))
                putExtra(Intent.EXTRA_SUBJECT, feedbackEmailSubject)
                putExtra(Intent.EXTRA_TEXT, userId)
            }
                .let { Intent.createChooser(it, null) }
                .takeIf { it.resolveActivity(activity.packageManager) != null }
        }

        // With any other host, or none, every entry is left without a click listener.
        if (activity != null) {
            attachClickListeners(activity, intent)
        }

        // The lookup may return null when the layout has no ListView with this id, hence the safe
        // call.
        val listView = view.findViewById<ListView>(android.R.id.list)
        listView?.divider = null
    }

    private fun attachClickListeners(activity: ArticleListActivity, intent: Intent?) {

        // Without usercentricsEnabled no listener is set, and onCreateView has already disabled
        // this entry.
        findConsentPreference()?.apply {
            if (AppConfig.usercentricsEnabled) {
                setOnPreferenceClickListener {
                    activity.refreshConsent()
                    true
                }
            }
        }

        // Runs after the switch has stored its new state, which toggleNotifications() reads.
        findPreference<Preference>(getString(R.string.sharedpreferences_notification_key))?.setOnPreferenceClickListener {
            activity.toggleNotifications()
            true
        }

        findPreference<Preference>("notification_settings")?.setOnPreferenceClickListener {
            openAppNotificationSettings(activity)
            true
        }

        // Returns true even without an intent, so the click counts as handled either way.
        findPreference<Preference>("feedback_email")?.setOnPreferenceClickListener {
            if (intent != null) {
                activity.startActivitySafely(intent)
            }
            true
        }

        findPreference<Preference>("review_app")?.let { reviewAppPreference ->
            reviewAppPreference.setOnPreferenceClickListener {
                // Uses the intent attached to the preference itself. Entries with none do nothing.
                val rateIntent = it.intent
                if (rateIntent != null) {
                    activity.startIntentIfOnline(rateIntent)
                }
                true
            }
        }

        findPreference<Preference>("open_source_licenses")?.setOnPreferenceClickListener {
            // The title is set on the license activity's static setter before launch, so the
            // started screen picks it up.
            val intent = Intent(context, OssLicensesMenuActivity::class.java)
            OssLicensesMenuActivity.setActivityTitle(activity.getString(R.string.oss_license_title))
            activity.startActivitySafely(intent)
            true
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The preferences already exist here, because onCreatePreferences ran during creation.
        findConsentPreference()?.apply {
            this.isEnabled = AppConfig.usercentricsEnabled
        }
        return view
    }

    private fun findConsentPreference(): Preference? {
        return findPreference("show_consent")
    }

    override fun onResume() {
        super.onResume()
        // The user may come back from the system settings with notifications switched, so
        // visibility is recomputed each time.
        updatePreferenceStates()
    }

    /**
     * Example: enabled true gives a visible toggle and a hidden, disabled ask entry; false gives
     * the reverse. The ask listener is reattached on every call.
     */
    private fun updatePreferenceStates() {
        val enabled = areNotificationsEnabled()

        findPreference<Preference>(getString(R.string.sharedpreferences_notification_key))?.apply {
            isVisible = enabled
        }

        findPreference<Preference>(getString(R.string.sharedpreferences_notifications_ask_for_permission_key))?.apply {
            isVisible = !enabled
            isEnabled = !enabled
            setOnPreferenceClickListener {
                requestNotificationPermission()
                true
            }
        }
    }

    private fun onPermissionResult(granted: Boolean) {
        updatePreferenceStates()
    }

    private fun openAppNotificationSettings(activity: ArticleListActivity) {
        val intent = Intent().apply {
            // Android O and later use the public settings constants. Older releases get the
            // literal action plus package and uid extras.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(Settings.EXTRA_APP_PACKAGE, activity.packageName)
            } else {
                action = "android.settings.APP_NOTIFICATION_SETTINGS"
                putExtra("app_package", activity.packageName)
                putExtra("app_uid", activity.applicationInfo.uid)
            }
        }
        activity.startActivitySafely(intent)
    }
}
