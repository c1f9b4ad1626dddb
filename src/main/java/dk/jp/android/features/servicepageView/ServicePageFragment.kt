/*
 * Shows one service page whose body is HTML. The URL and title come from the fragment arguments.
 * getServicePage fetches the page through the repository on IO and emits a Resource into
 * servicePageState. onCreateView collects that flow while the view is at least STARTED and passes
 * each value to handleUpdatedServicePage on the main thread. That method switches between the
 * progress bar, the error layout and the rendered text. Links clicked in the text go through
 * handleUri. View access goes through the nullable binding, which is cleared in onDestroyView, so
 * updates that arrive later are skipped.
 */
package dk.jp.android.features.servicepageView

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.MovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import app.databinding.ServicePageFragmentBinding
import app.network.bff.Resource
import app.sync.BFFRepositoryContract
import activityutils.AnalyticsTracker
import activityutils.HtmlImageGetter
import activityutils.LinkClickMovementMethod
import activityutils.getSimpleClassName
import activityutils.nullIfBlank
import activityutils.openUrlIfOnline
import activityutils.setMissingInternetConnectionUniversalDescription
import activityutils.setTechnicalErrorContentWithRetry
import activityutils.setTechnicalErrorUniversalDescription
import activityutils.trimSpanned
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.features.shared.BaseFragment
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R
import java.net.URI
import java.net.URISyntaxException
import java.util.Locale
import kotlin.coroutines.resume

@AndroidEntryPoint(BaseFragment::class)
class ServicePageFragment : Hilt_ServicePageFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView, so every use outside onCreateView goes
     * through binding?.
     */
    private var binding: ServicePageFragmentBinding? = null

    /**
     * Starts as loading, so the first collection shows the progress bar. Because it is a
     * StateFlow, a collector that starts again after the view is recreated receives the latest
     * page right away instead of waiting for a new fetch.
     */
    private val servicePageState =
        MutableStateFlow<Resource<ServicePage>>(
            Resource.loading(
                null,
            ),
        )

    /**
     * A missing or blank argument gives null, and getServicePage then returns without fetching
     * anything.
     */
    fun getUrlArgument(): String? {
        return arguments?.getString(URL_KEY)?.nullIfBlank()
    }

    fun getTitleArgument(): String? {
        return arguments?.getString(TITLE_KEY)?.nullIfBlank()
    }

    @Inject
    lateinit var dataRepository: BFFRepositoryContract

    @Inject
    lateinit var jpTracking: AnalyticsTracker

    /**
     * Turns the nested launches into one suspend call. It returns only after the result has been
     * emitted, or at once when there is no URL. With no URL the state is not changed, so the
     * initial loading state stays on screen.
     */
    private suspend fun getServicePage() {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    getUrlArgument()?.let { url ->
                        binding?.let {
                            // Hiding emptyLayout here matters when this runs from the retry button
                            // while the error layout is showing.
                            it.progressBar.isVisible = true
                            it.emptyLayout.isVisible = false
                        }
                        launch(Dispatchers.IO) {
                            // Without a repository the continuation is left suspended
                            if (!this@ServicePageFragment::dataRepository.isInitialized) {
                                return@launch
                            }
                            // A null page is emitted as an error; the collector in onCreateView
                            // then renders the error layout.
                            dataRepository.getServicePage(url)?.let { page ->
                                servicePageState.emit(Resource.success(page))
                                continuation.resume(Unit)
                            } ?: run {
                                servicePageState.emit(Resource.error(null))
                                continuation.resume(Unit)
                            }
                        }
                    } ?: continuation.resume(Unit)
                }
                // If the wait is cancelled, for example when the calling scope ends, the cause is
                // sent to Crashlytics.
                continuation.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(
                            Firebase.crashlytics,
                            this@ServicePageFragment.getSimpleClassName(),
                            throwable,
                        )
                    }
                }
            }
        }
    }

    /**
     * Returns false only for a null string or one that URI cannot parse. Every parsed URI returns
     * true, including schemes not handled below, which then open nothing.
     */
    private fun handleUri(uriString: String?): Boolean {
        if (uriString == null) {
            return false
        }

        val uri = try {
            URI(uriString)
        } catch (exception: URISyntaxException) {
            // Bad uri
            JPLog.logWarning(getSimpleClassName(), "Bad uri: $uriString")
            return false
        }

        // Lowercasing with Locale.ROOT makes "HTTP" match "http" whatever the device locale is.
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        if (scheme == null) {
            val theContext = view?.context
            if (theContext != null) {
                val modUriString = "http://$uriString"
                theContext.openUrlIfOnline(modUriString)
            }
        } else if (scheme == "http" || scheme == "https") {
            view?.context?.openUrlIfOnline(uriString)
        } else if (scheme == "mailto") {
            val intent = Intent(Intent.ACTION_SENDTO)
            // The data holds only "mailto:" so that only email apps resolve ACTION_SENDTO. The
            // recipient, which is the part after "mailto:", goes in EXTRA_EMAIL.
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(uri.schemeSpecificPart))

            try {
                startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                // This shadows the outer scheme; it is read from the intent data and so is
                // "mailto". It fills the placeholder in the activity_not_found message.
                val scheme = intent.scheme
                if (scheme != null) {
                    val activity = getArticleListActivity()
                    if (activity != null) {
                        val message = resources.getString(R.string.activity_not_found, scheme)
                        activity.showMessage(message)
                    }
                }
            }
        }

        return true
    }

    private fun createMovementMethod(): MovementMethod {
        // Sends every clicked link string to handleUri.
        return LinkClickMovementMethod.install(arrayOf()) { link ->
            handleUri(link)
        }
    }

    /**
     * Applies one Resource to the views and returns once they are updated. It is an extension on
     * the binding, so the view names refer to that binding.
     */
    private suspend fun ServicePageFragmentBinding.handleUpdatedServicePage(servicePageResource: Resource<ServicePage>) {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                suspend fun handleError() {
                    coroutineScope {
                        suspendCancellableCoroutine<Unit> { errorContinuation ->
                            launch(Dispatchers.Main) {
                                if (!NetworkConnectivityMonitor.isConnected()) {
                                    emptyContent.setMissingInternetConnectionUniversalDescription()
                                } else {
                                    emptyContent.setTechnicalErrorUniversalDescription()
                                }

                                serviceScroll.isVisible = false
                                emptyLayout.isVisible = true
                                progressBar.isVisible = false

                                JPLog.logThrowable(
                                    Firebase.crashlytics,
                                    this@ServicePageFragment.getSimpleClassName(),
                                    IllegalStateException().fillInStackTrace(),
                                )
                                errorContinuation.resume(Unit)
                            }
                            errorContinuation.invokeOnCancellation { throwable ->
                                if (throwable != null) {
                                    JPLog.logThrowable(
                                        Firebase.crashlytics,
                                        this@ServicePageFragment.getSimpleClassName(),
                                        throwable,
                                    )
                                }
                            }
                        }
                    }
                }

                launch(Dispatchers.Main) {
                    when (servicePageResource.status) {
                        Resource.Status.LOADING -> {
                            serviceScroll.isVisible = false
                            emptyLayout.isVisible = false
                            progressBar.isVisible = true
                            continuation.resume(Unit)
                        }
                        Resource.Status.ERROR -> {
                            handleError()
                            continuation.resume(Unit)
                        }
                        Resource.Status.SUCCESS -> {
                            val servicePage = servicePageResource.data
                            // A success whose data is null or whose body is blank is handled as an
                            // error.
                            if (servicePage != null && !servicePage.bodyText.isNullOrBlank()) {
                                servicePage.bodyText?.nullIfBlank()?.let { html ->
                                    val textView = serviceText
                                    // The body is parsed with the legacy HTML mode.
                                    // HtmlImageGetter loads images into this TextView, and the
                                    // result is trimmed before it is shown.
                                    textView.text = HtmlCompat.fromHtml(
                                        html,
                                        HtmlCompat.FROM_HTML_MODE_LEGACY,
                                        HtmlImageGetter(textView),
                                        null,
                                    ).trimSpanned()

                                    // The movement method makes the link spans in the new text
                                    // respond to clicks.
                                    val linkClickMovementMethod = createMovementMethod()
                                    textView.movementMethod = linkClickMovementMethod

                                    // HTML that is not blank can still trim to empty text, for
                                    // example when it holds only markup. That case also shows the
                                    // error layout.
                                    if (textView.text.isNullOrBlank()) {
                                        handleError()
                                    } else {
                                        serviceScroll.isVisible = true
                                        emptyLayout.isVisible = false
                                        progressBar.isVisible = false
                                    }

                                    // The isInitialized check avoids an exception if injection has
                                    // not set the tracker. The screen view is sent after either
                                    // branch above.
                                    if (this@ServicePageFragment::jpTracking.isInitialized) {
                                        launch(Dispatchers.Default) {
                                            jpTracking.trackScreenView(
                                                this@ServicePageFragment.getSimpleClassName() ?: "ServicePageFragment",
                                            )
                                        }
                                    }
                                }
                                continuation.resume(Unit)
                            } else {
                                handleError()
                                continuation.resume(Unit)
                            }
                        }
                    }
                }
                continuation.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(
                            Firebase.crashlytics,
                            this@ServicePageFragment.getSimpleClassName(),
                            throwable,
                        )
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container.
        val theBinding = ServicePageFragmentBinding.inflate(inflater, container, false)
        binding = theBinding
        val activity = getArticleListActivity()
        if (activity != null) {
            // Runs in the activity's scope, not the view's, so it is not cancelled with this view.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                activity.updateDividerColor(
                    ContextCompat.getColor(theBinding.root.context, R.color.colorPrimary),
                )
            }
        }

        // With a title, the toolbar shows it with false; without one, it gets null and true.
        getTitleArgument()?.let { title ->
            getArticleListActivity()?.updateToolbar(title, false)
        } ?: getArticleListActivity()?.updateToolbar(null, true)

        // The retry action calls getServicePage again, which shows the progress bar and fetches a
        // fresh result.
        theBinding.emptyContent.setTechnicalErrorContentWithRetry(
            R.string.bottom_sheet_dialog_fragment_technical_error_universal,
        ) {
            getServicePage()
        }

        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
            // flowWithLifecycle stops collecting below STARTED and starts again on return. Each
            // value is moved to Main, because view changes must happen on the main thread.
            servicePageState.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect { data ->
                launch(Dispatchers.Main) {
                    binding?.handleUpdatedServicePage(data)
                }
            }
        }

        // Started in the view lifecycle scope, so the first fetch is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            getServicePage()
        }

        return theBinding.root
    }

    override fun onDestroyView() {
        // Clears the reference before the superclass call, so the fragment does not hold the
        // destroyed view hierarchy.
        binding = null
        super.onDestroyView()
    }

    companion object {
        private const val URL_KEY = "url_key"
        private const val TITLE_KEY = "title_key"

        /**
         * servicePageId is stored under URL_KEY; getUrlArgument reads it back and passes it to the
         * repository as the URL.
         */
        fun newInstance(title: String?, servicePageId: String?): ServicePageFragment {
            val fragment = ServicePageFragment()
            val bundle = Bundle()
            bundle.putString(TITLE_KEY, title)
            bundle.putString(URL_KEY, servicePageId)

            fragment.arguments = bundle

            return fragment
        }
    }
}
