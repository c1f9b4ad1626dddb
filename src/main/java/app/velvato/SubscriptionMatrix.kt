/*
 * Keeps the subscription matrix URL, where a remote value under
 * "subscription_matrix_url_string_android" overrides a URL bundled as a string resource. The
 * remote value lives in a companion StateFlow shared by all instances. A blank or unparsable
 * remote value returns early without emitting. An earlier valid URL therefore stays in place
 * rather than being cleared.
 */
package app.velvato

import activityutils.nullIfBlank
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import dk.jp.android.app.JpApplication
import dk.jp.common.JPLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import no.energiwatch.R
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import kotlin.coroutines.EmptyCoroutineContext

class SubscriptionMatrix(private val remoteConfig: FirebaseRemoteConfig) {
    companion object {
        private val subscriptionMatrixFlow = MutableStateFlow<HttpUrl?>(null)

        /**
         * Re-read on every access; toHttpUrl throws IllegalArgumentException if the resource is
         * not an http or https URL.
         */
        val defaultSubscriptionMatrix get() = JpApplication.instance.getString(R.string.bottom_sheet_dialog_fragment_no_access_call_to_action_url).toHttpUrl()

        // Falls back to the bundled URL until a remote one has been fetched
        val subscriptionMatrixUrl: String?
            get() =
                (subscriptionMatrixFlow.value ?: defaultSubscriptionMatrix)?.toString()
    }

    fun updateSubscriptionMatrixUrl() {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            try {
                // Blank or missing remote value: return without touching the flow.
                val subscriptionMatrixUrlString = remoteConfig["subscription_matrix_url_string_android"].asString().nullIfBlank() ?: return@launch

                try {
                    val url = subscriptionMatrixUrlString.toHttpUrlOrNull()
                    url ?: return@launch
                    subscriptionMatrixFlow.emit(url)
                } catch (e: Exception) {
                    // Inner failures go to Crashlytics; the outer catch only logs failures reading
                    // remote config.
                    JPLog.logThrowable(Firebase.crashlytics, SubscriptionMatrixTag.tag, e)
                }
            } catch (e: Exception) {
                JPLog.logError(SubscriptionMatrixTag.tag, "Failed to fetch subscriptionMatrixUrl: $e")
            }
        }
    }

}
