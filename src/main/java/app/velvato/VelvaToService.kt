/*
 * Shows one-time messages from Firebase Remote Config as alert dialogs, one at a time.
 * showOneTimeDialogs starts a background job, and fetchAndShowDialogs uses a companion-level flag
 * so only one fetch runs at once. After a successful fetch, getPotentialDialogs builds one
 * iterator, and showNextDialog and its dismiss listeners keep taking dialogs from it. Each
 * dismissed dialog's uuid is stored in VelvaToPreferences, so later runs skip it.
 */
package app.velvato

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.get
import config.AppConfig
import dk.jp.android.entities.remoteConfig.VelvaTo
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import no.energiwatch.R
import serialization.ApiResponse
import serialization.ApiSuccess
import serialization.CacheFailure

/**
 * serializationInterface supplies the Json decoder for entries, and a false result from
 * fetchRemoteConfigData.fetchAndUpdate stops the run.
 */
class VelvaToService(
    private val serializationInterface: ApiResponse,
    private val remoteConfig: FirebaseRemoteConfig,
    private val fetchRemoteConfigData: FetchRemoteConfigData,
) {
    private val crashlytics: FirebaseCrashlytics = Firebase.crashlytics
    private val dismissedStore = VelvaToPreferences()

    /**
     * Both bounds are strict and both must parse. A missing or unparsable start or end gives null,
     * which counts as false, so that dialog is never shown.
     */
    private fun shouldShow(dialog: VelvaTo): Boolean {
        val now = Date()
        val start = parseDate(dialog.start)
        val end = parseDate(dialog.end)

        return (start?.before(now) ?: false) && (end?.after(now) ?: false)
    }

    /**
     * Reads all one-time dialog entries from Firebase Remote Config, keeps those that parse,
     * are valid for the current date and were not dismissed before, and orders them by
     * descending priority.
     */
    private fun getPotentialDialogs(): Iterator<VelvaTo> {
        // The sequence is lazy, but sortedByDescending gathers every element on the first hasNext
        // call, so all filtering runs then, on the caller's thread. The sort is stable, so dialogs
        // with equal priority keep the key order.
        return remoteConfig.getKeysByPrefix("one_time_message")
            .asSequence()
            .filterNot { key ->
                // With Usercentrics enabled the privacy policy message is skipped.
                AppConfig.usercentricsEnabled && key == "one_time_message_privacypolicy"
            }
            .map { key -> remoteConfig[key].asString() }
            .mapNotNull { raw -> parseDialog(raw) }
            .filter { dialog -> shouldShow(dialog) }
            .filter { dialog -> dismissedStore.shouldShowDialog(dialog.uuid) }
            .sortedByDescending { dialog -> dialog.priority }
            .iterator()
    }

    /* Fetches the remote config and shows the pending one-time dialogs one after another.
       Only one fetch runs at a time. */
    suspend fun showOneTimeDialogs(reference: WeakReference<AppCompatActivity>) = supervisorScope {
        // Exceptions escaping the child reach this handler rather than cancelling the
        // supervisorScope, and the flag is cleared so later calls can fetch again. The function
        // suspends until this child finishes.
        launch(Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
            JPLog.logThrowable(crashlytics, FeatureConfigHolderTag.tag, throwable, "fetch failed: ")
            fetchInProgress.set(false)
        }) {
            fetchAndShowDialogs(reference)
        }
    }

    private suspend fun fetchAndShowDialogs(reference: WeakReference<AppCompatActivity>) {
        // Another call that arrives while a fetch is running returns at once. The flag lives in
        // the companion object, so every instance shares it.
        if (!fetchInProgress.compareAndSet(false, true)) return
        try {
            if (!fetchRemoteConfigData.fetchAndUpdate()) return

            val dialogs = getPotentialDialogs()
            // showNextDialog returns once the first dialog is on screen or none is shown, so the
            // flag is cleared then. Later dialogs are chained from dismiss listeners.
            withContext(Dispatchers.IO) {
                showNextDialog(dialogs, reference)
            }
        } catch (e: Exception) {
            JPLog.logWarning(
                FeatureConfigHolderTag.tag,
                "Failed to fetch statusMessage: $e"
            )
        } finally {
            // Runs on the early returns too, including when fetchAndUpdate reports false.
            fetchInProgress.set(false)
        }
    }

    // Shows the next dialog from the iterator if the article list is resumed; the following
    // dialog is shown once this one is dismissed. Completes when no further dialogs exist.
    private suspend fun showNextDialog(
        dialogIterator: Iterator<VelvaTo>,
        parentReference: WeakReference<AppCompatActivity>
    ): Unit? = coroutineScope {
        // The result is Unit when the iterator is empty or the activity still exists, and null
        // when the weak reference was cleared.
        suspendCancellableCoroutine<Unit?> { continuation ->
            launch(Dispatchers.IO) {
                if (!dialogIterator.hasNext()) {
                    continuation.resume(Unit)
                    return@launch
                }

                // The dialog is taken here even if it is then not shown. It stays unmarked, so a
                // later run can offer it again.
                val dialog = dialogIterator.next()

                val result = parentReference.get()?.let { parent ->
                    val articleListActivity = parent as? ArticleListActivity
                    // If the activity is not a resumed ArticleListActivity, nothing is shown and
                    // the chain stops for this run.
                    if (articleListActivity?.resumedFlag?.get() == true) {
                        withContext(Dispatchers.Main) {
                            AlertDialog.Builder(parent)
                                .setTitle(dialog.title)
                                .setMessage(dialog.body)
                                .setPositiveButton(parent.getString(R.string.okay_button), null)
                                .setCancelable(false)
                                .setOnDismissListener {
                                    // The uuid is recorded before the next dialog is chained, so
                                    // it counts as shown even if the chained call fails.
                                    dismissedStore.markDialogShown(dialog.uuid)
                                    // The dismiss listener cannot suspend, so the chained call
                                    // runs in a fresh scope with no parent job.
                                    CoroutineScope(Dispatchers.IO).launch {
                                        showNextDialog(dialogIterator, parentReference)
                                    }
                                }
                                .show()
                        }
                    }
                }

                continuation.resume(result)
            }

            continuation.invokeOnCancellation { throws: Throwable? ->
                throws?.let {
                    JPLog.logThrowable(crashlytics, FeatureConfigHolderTag.tag, it)
                }
            }
        }
    }

    // Parse an individual dialog entry from its serialized form.
    private fun parseDialog(string: String): VelvaTo? {
        // Uses the ApiSuccess json, either directly or wrapped in CacheFailure. Any other type
        // throws before the blank check, and the exception leaves parseDialog uncaught.
        val cacheSerializer = when (serializationInterface) {
            is ApiSuccess -> serializationInterface.json
            is CacheFailure -> if (serializationInterface.decodingInterface is ApiSuccess) {
                serializationInterface.decodingInterface.json
            } else {
                throw IllegalArgumentException()
            }
            else -> throw IllegalArgumentException()
        }

        // Blank values yield null and are dropped by mapNotNull.
        return if (string.isNotBlank()) {
            try {
                cacheSerializer.decodeFromString<VelvaTo>(string)
            } catch (e: Exception) {
                // A malformed entry is logged and skipped, so the other dialogs can still be
                // shown.
                JPLog.logThrowable(crashlytics, FeatureConfigHolderTag.tag, e, "")
                null
            }
        } else {
            null
        }
    }

    private fun parseDate(value: String?): Date? {
        return try {
            // A null value becomes an empty string, which fails to parse and is logged. The
            // pattern has minutes but no seconds and uses the default time zone, and text after
            // the matched part is ignored.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.getDefault()).parse(value.orEmpty())
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, FeatureConfigHolderTag.tag, e, "")
            null
        }
    }

    // Guards against concurrent fetches.
    companion object {
        private val fetchInProgress = AtomicBoolean(false)
    }
}
