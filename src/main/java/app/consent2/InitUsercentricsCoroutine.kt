/*
 * Builds Usercentrics options for one settings id, sets two further options, and starts SDK setup
 * in the receiving scope on the IO dispatcher.
 */
package app.consent2

import android.content.Context
import com.usercentrics.sdk.UsercentricsOptions
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal fun CoroutineScope.initUsercentricsCoroutine(
    context: Context,
    management: UsercentricsConsentManagement,
) {
    val usercentricsOptions = UsercentricsOptions("<usercentrics-settings-id>")
    usercentricsOptions.k("no")
    usercentricsOptions.l(ic.c_2.NONE)
    // launch returns at once, so the SDK setup and consent refresh may still be running when this
    // function returns.
    launch(Dispatchers.IO) {
        applyUsercentricsOptionsCoroutine(context, usercentricsOptions, management)
    }
}
