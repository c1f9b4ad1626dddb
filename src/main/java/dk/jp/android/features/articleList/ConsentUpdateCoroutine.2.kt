package dk.jp.android.features.articleList

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume

/**
 * Every path ends with the continuation resumed here or handed on to the UI or failure coroutine,
 * so a waiting caller is never left without a handler.
 */
class ConsentUpdateCoroutine(
    private val activity: ArticleListActivity,
    private val cancellable: CancellableContinuation<Unit>
) {
    fun run(scope: CoroutineScope) {
        try {

            // With no consent management there is nothing to apply, so the caller is resumed at
            // once.
            activity.getConsentManagementOrNull()?.let {
                // The consent state is read here and applied on the main thread
                val isPersonalizedAdsAllowed = it.isPersonalizedAdsAllowed
                val isTrackingAllowed = it.isTrackingAllowed
                val hasPersonalizedAdConsentOption = it.hasPersonalizedAdConsentOption
                val isAnalyticsAllowed = it.isAnalyticsAllowed
                scope.launch(Dispatchers.Main) {
                    ConsentUpdateUiCoroutine(
                        isPersonalizedAdsAllowed,
                        isTrackingAllowed,
                        hasPersonalizedAdConsentOption,
                        isAnalyticsAllowed,
                        cancellable,
                        activity
                    ).run()
                }
            }?: kotlin.run {
                cancellable.resume(Unit)
            }

        } catch (exception: Exception) {
            // Only exceptions thrown while reading consent state land here; failures inside the
            // launched UI coroutine are not caught by this try.
            scope.launch(Dispatchers.IO) {
                ConsentFailureCoroutine(
                    activity,
                    exception,
                    cancellable
                ).run()
            }
        }
    }
}
