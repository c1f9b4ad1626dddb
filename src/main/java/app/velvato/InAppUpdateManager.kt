/*
 * Reads "update_info" from the already activated remote config and publishes it through a
 * StateFlow held in the companion, so all instances and observers share one value. Nothing is
 * fetched here, so it should run after activation, as FetchRemoteConfigData arranges.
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

class InAppUpdateManager(private val remoteConfig: FirebaseRemoteConfig) {
    companion object {
        private val _updateInfoFlow = MutableStateFlow<String?>(null)

        val updateInfoFlow: StateFlow<String?>
            get() = _updateInfoFlow
    }

    fun fetchUpdateInfo() {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            try {
                // Blank strings become null, so observers see null rather than an empty message.
                val updateInfo = remoteConfig["update_info"].asString().nullIfBlank()
                if (updateInfo != _updateInfoFlow.value) _updateInfoFlow.emit(updateInfo)
            } catch (e: Exception) {
                JPLog.logError(InAppUpdateManagerTag.tag, "Failed to fetch update information: $e")
            }
        }
    }
}
