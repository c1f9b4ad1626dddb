/*
 * Builds a diagnostic screen that shows device and consent details, lets the user override mocked
 * login and consent states, toggle consent and open articles by number, and links to system
 * settings. onCreateView inflates the binding, wires each control to a member or top-level
 * handler, seeds both spinners from ConsentStateProvider and starts an asynchronous consent string
 * refresh. Spinner choices pass through onItemSelected into ConsentStateProvider. The binding
 * lives only between onCreateView and onDestroyView, and the consent observer is registered only
 * between onResume and onPause.
 */
package dk.jp.android.features.debug

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CompoundButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.databinding.FragmentDebugBinding
import auth2.AuthManagerApi
import consent.ConsentManagement
import activityutils.AnalyticsTracker
import activityutils.lifecycleScopeOf
import activityutils.openArticle
import activityutils.showMessage
import activityutils.simpleClassName
import activityutils.startActivitySafely
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.app.JpApplication
import dk.jp.android.features.shared.BaseFragment
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.common.JPLog
import java.util.Locale
import javax.inject.Inject
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import consentstate.ConsentMode
import consentstate.ConsentStateProvider
import consentstate.LoginState
import no.energiwatch.R

/**
 * The generated Hilt_DebugFragment base extends BaseFragment and performs injection of the three
 * lateinit fields.
 */
@AndroidEntryPoint(BaseFragment::class)
class DebugFragment : Hilt_DebugFragment(), AdapterView.OnItemSelectedListener, ConsentsHaveBeenUpdatedInterface {

	/**
	 * Returns null only when no arguments were set; instances from newInstance always carry a
	 * string, possibly empty.
	 */
	fun getTitle(): String? = arguments?.getString(KEY_TITLE)

	/**
	 * Nullable so views aren't referenced after onDestroyView; handlers that run later read it
	 * through a null check and skip their work when it is gone.
	 */
	private var binding: FragmentDebugBinding? = null

	@Inject
	lateinit var jpTracking: AnalyticsTracker

	@Inject
	lateinit var authManager: AuthManagerApi

	@Inject
	lateinit var consentManagement: ConsentManagement

	companion object {
		private const val KEY_TITLE = "title_key"
		fun newInstance(title: String?) = DebugFragment().apply {
			// A null title is stored as an empty string, so getTitle yields "" and onCreateView
			// still passes it on to showTitleSync.
			arguments = Bundle().apply { putString(KEY_TITLE, title ?: "") }
		}
	}

	/**
	 * The continuation is resumed only inside the launched coroutine, so callers continue only
	 * after the text view holds the new string; without an injected consentManagement it resumes
	 * at once and leaves the text unchanged.
	 */
	private suspend fun updateConsentString(binding: FragmentDebugBinding) {
		coroutineScope {
			// Suspends until the consent string has been shown (or right away without consent management)
			suspendCoroutine<Unit> { continuation ->
				if (::consentManagement.isInitialized) {
					launch(Dispatchers.Main) {
						val consentString =
							consentManagement.getGdprConsentString()
						JPLog.logInfoWithTag(simpleClassName, consentString)
						binding.consentStringText.text = consentString
						continuation.resume(Unit)
					}
				} else {
					continuation.resume(Unit)
				}
			}
		}
	}

	/**
	 * Reads the flow's current value once, so the switches don't follow later emissions and
	 * callers re-run this after changing the mocked login state.
	 */
	private fun refreshAccessToggles(binding: FragmentDebugBinding) {
		val userAccessData = authManager.getUserAccessDataFlow().value
		binding.grantAccessSwitch.isChecked = userAccessData.grantAccess
		binding.grantAccessLightSwitch.isChecked = authManager.getUserAccessDataFlow().value.grantAccessLight
	}

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?
	): View {
		val fragBinding = FragmentDebugBinding.inflate(inflater, container, false).also { binding = it }
		// The title is shown only when the host activity is an ArticleListActivity.
		getTitle()?.let { title ->
			getArticleListActivity()?.let { activity ->
				lifecycleScope.launch(Dispatchers.Main) { activity.showTitleSync(title) }
			}
		}
		fragBinding.apply {
			languageText.text = Locale.getDefault().language.toString()
			versionText.text = "no.energiwatch\n5.3.3(18852)"
			consentSwitch.isChecked = ConsentStateProvider.isConsentEnabled()
			consentSwitch.setOnCheckedChangeListener(::onConsentSwitchChanged)
			clearDataButton.setOnClickListener(::onClearAppDataClick)
			userInfoButton.setOnClickListener { onUserInfoClick(this@DebugFragment, it) }
			snowplowInput.setOnEditorActionListener { view: TextView, actionId: Int, event: KeyEvent? ->
				onEditorActionDone(this@apply, this@DebugFragment, view,
					actionId, event)
			}
			applyButton.setOnClickListener { onApplyClick(this@apply, this@DebugFragment, it) }
			appSettingsButton.setOnClickListener { onOpenAppSettingsClick(this@DebugFragment, it) }
			devSettingsButton.setOnClickListener { onOpenDevSettingsClick(this@DebugFragment, it) }
			snowplowTestButton.setOnClickListener { onSendSnowplowTestClick(this@DebugFragment, it) }
			articlesButton.setOnClickListener { onArticlesButtonClick(this@DebugFragment, it) }
			updateConsentButton.setOnClickListener {
				onUpdateConsentClick(this@DebugFragment,
					this@apply, it)
			}
		}
		// Launched rather than awaited, so the view is returned before the consent string arrives.
		lifecycleScope.launch(Dispatchers.Main) {
			updateConsentString(fragBinding)
		}

		val context = JpApplication.instance

		val loginStateList = LoginState.values()
		fragBinding.loginStateSpinner.apply {
			adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, loginStateList).apply {
				setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
			}
			// The listener is attached before setSelection, so the initial selection can come back
			// through onItemSelected and re-apply the stored state.
			onItemSelectedListener = this@DebugFragment
			setSelection(
				loginStateList.indexOf(ConsentStateProvider.loginStateFlow.value),
				false
			)
		}

		val consentModeList = ConsentMode.values()
		fragBinding.consentStateSpinner.apply {
			adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, consentModeList).apply {
				setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
			}
			onItemSelectedListener = this@DebugFragment
			setSelection(
				consentModeList.indexOf(ConsentStateProvider.getConsentMode()),
				false
			)
		}

		refreshAccessToggles(fragBinding)

		return fragBinding.root
	}

	override fun onDestroyView() {
		binding = null
		super.onDestroyView()
	}

	/**
	 * If the view was destroyed the binding is null and the refresh is skipped, but the
	 * continuation still resumes so the caller isn't left suspended.
	 */
	override suspend fun handleConsentUpdate() {
		coroutineScope {
			suspendCoroutine<Unit> { continuation ->
				launch(Dispatchers.Main) {
					binding?.let { updateConsentString(it) }
					continuation.resume(Unit)
				}
			}
		}
	}

	override fun onItemSelected(
		parent: AdapterView<*>?,
		view: View?,
		position: Int,
		id: Long
	) {
		val b = binding ?: return
		if (parent == b.loginStateSpinner) {
			val loginState: LoginState =
				b.loginStateSpinner.adapter.getItem(position)
					// An item that isn't a LoginState falls back to REAL_STATE.
					as? LoginState ?: LoginState.REAL_STATE
			// The emit runs in a detached scope rather than lifecycleScope, so it isn't tied to
			// this view's lifecycle; Unconfined starts it in the current thread.
			CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Unconfined) {
				ConsentStateProvider.loginStateFlow.emit(loginState)
			}
			context?.showMessage("Mocked login state is now: " + loginState.name)
			// Access data is re-read because the mocked login state may change it.
			refreshAccessToggles(b)
		} else if (parent == b.consentStateSpinner) {
			val consentMode: ConsentMode =
				b.consentStateSpinner.adapter.getItem(position)
					as? ConsentMode ?: ConsentMode.REAL_STATE
			ConsentStateProvider.setConsentMode(consentMode)
			context?.showMessage("Mocked consent state is now: " + consentMode.name)
			lifecycleScope.launch(Dispatchers.Main) {
				updateConsentString(b)
			}
		}
	}

	/**
	 * Both mocks return to REAL_STATE, whichever spinner reported losing its selection.
	 */
	override fun onNothingSelected(parent: AdapterView<*>?) {
		CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Unconfined) {
			ConsentStateProvider.loginStateFlow.emit(LoginState.REAL_STATE)
		}
		ConsentStateProvider.setConsentMode(ConsentMode.REAL_STATE)
	}

	override fun onPause() {
		// The removal here and the add in onResume keep observer registration paired across resume
		// cycles.
		if (::consentManagement.isInitialized) {
			consentManagement.removeObserver(this)
		}
		super.onPause()
	}

	override fun onResume() {
		if (::consentManagement.isInitialized) {
			consentManagement.addObserver(this)
		}
		super.onResume()
	}

	/**
	 * Sends one screen view named after this class; "DebugFragment" is used when the class name is
	 * null.
	 */
	private fun onSendSnowplowTestClick(fragment: DebugFragment, view: View) {
		if (fragment::jpTracking.isInitialized) {
			JPLog.logDebug(fragment.simpleClassName, "Posting snowplow test message ")
			fragment.jpTracking.trackScreenView(fragment.simpleClassName ?: "DebugFragment")
		}
	}

	private fun onUserInfoClick(fragment: DebugFragment, view: View) {
		if (fragment::authManager.isInitialized) {
			JPLog.logDebug("Debug", "UserInfo: ${fragment.authManager.getClientId()}")
		}
	}

	private fun onUpdateConsentClick(fragment: DebugFragment, binding: FragmentDebugBinding, view: View) {
		lifecycleScopeOf(view).launch(Dispatchers.Main) {
			fragment.updateConsentString(binding)
		}
	}
}

/** Will update the current views / fragments title. */
private fun ArticleListActivity.showTitleSync(title: String) {
	val colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary)
	updateDividerColor(colorPrimary)
	showTitle(title)
}

/**
 * Accepts only text that parses as an Int: "007" opens article "7", while "", "12a" or
 * "99999999999" (beyond Int range) return false without opening anything or hiding the keyboard.
 */
private fun submitNumber(binding: FragmentDebugBinding, fragment: DebugFragment): Boolean {
	binding.snowplowInput.text.toString().toIntOrNull()?.let { articleId ->
		binding.root.context.openArticle(articleId.toString())
		fragment.getArticleListActivity()?.hideKeyboard(binding.snowplowInput)
		return true
	}
	return false
}

private fun onOpenAppSettingsClick(fragment: Fragment, view: View) =
	fragment.startActivitySafely(
		Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:no.energiwatch")))

private fun onOpenDevSettingsClick(fragment: Fragment, view: View) =
	fragment.startActivitySafely(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))

/**
 * Only search and done actions submit; the action counts as consumed only when an article was
 * opened, otherwise the editor's default handling continues.
 */
private fun onEditorActionDone(
	binding: FragmentDebugBinding,
	fragment: DebugFragment,
	view: TextView,
	actionId: Int,
	event: KeyEvent?
) = if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
	submitNumber(binding, fragment)
} else false

private fun onApplyClick(binding: FragmentDebugBinding, fragment: DebugFragment, view: View) =
	submitNumber(binding, fragment)

private fun onClearAppDataClick(view: View) {
	val runtime = Runtime.getRuntime()
	// Starts a separate process running the package manager's clear command for this app's
	// package; the returned Process is not awaited.
	runtime.exec("pm clear no.energiwatch")
}

private fun onConsentSwitchChanged(button: CompoundButton, isChecked: Boolean) =
	ConsentStateProvider.setConsentEnabled(isChecked)

/**
 * Does nothing when the host isn't an ArticleListActivity.
 */
private fun onArticlesButtonClick(fragment: DebugFragment, view: View) =
	fragment.getArticleListActivity()?.refreshConsent()
