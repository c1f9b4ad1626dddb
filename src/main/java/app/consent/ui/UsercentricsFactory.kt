package app.consent.ui

import android.content.Context
import application.UsercentricsApplication
import com.usercentrics.sdk.UsercentricsOptions

/**
 * Makes the SDK instance for the app and its options.
 */
internal interface UsercentricsFactory {
    fun create(application: UsercentricsApplication, options: UsercentricsOptions, context: Context?): UsercentricsInstance2
}
