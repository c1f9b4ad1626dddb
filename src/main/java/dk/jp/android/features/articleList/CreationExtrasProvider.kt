/*
 * Supplies CreationExtras when invoked: the caller's producer is used if one is given, otherwise
 * the activity's defaults.
 */
package dk.jp.android.features.articleList

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // The producer runs again on every call, and nothing is cached.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
