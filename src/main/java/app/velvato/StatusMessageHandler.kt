/*
 * Reads "info_message" from the activated remote config and publishes it through a companion-held
 * StateFlow shared by every instance. Blank values are published as null, so observers can clear a
 * previously shown message. No fetch happens here, so values come from the last activation.
 */
package app.velvato

import activityutils.nullIfBlank
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import dk.jp.common.JPLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class StatusMessageHandler(private val remoteConfig: FirebaseRemoteConfig) {
    companion object {
        private val _statusMessageFlow = MutableStateFlow<String?>(null)

        val statusMessageFlow: StateFlow<String?>
            get() = _statusMessageFlow
    }

    fun updateStatusMessageText() {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            try {
                val statusMessage = remoteConfig["info_message"].asString().nullIfBlank()
                // Emitted unconditionally; StateFlow drops a value equal to the current one, so
                // collectors are not re-notified.
                _statusMessageFlow.emit(statusMessage)
            } catch (e: Exception) {
                JPLog.logError(StatusMessageHandlerTag.tag, "Failed to fetch statusMessage: $e")
            }
        }
    }
}
