/*
 * Factory that ignores the supplied context and creates a DefaultUsercentricsInstance from the
 * application and options alone.
 */
package app.consent.ui

import android.content.Context
import application.UsercentricsApplication
import com.usercentrics.sdk.UsercentricsOptions

internal class DefaultUsercentricsFactory : UsercentricsFactory {

    override fun create(
        application: UsercentricsApplication,
        options: UsercentricsOptions,
        context: Context?
    ): UsercentricsInstance2 {
        return DefaultUsercentricsInstance(site = application, options = options)
    }
}
