/*
 * Exposes static entry points that forward SDK setup, access, loading and hiding to
 * UsercentricsInstance; @JvmStatic lets Java call them directly on the class.
 */
package app.consent.ui

import android.content.Context
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.errors.UsercentricsError

object UsercentricsFacade {

  @JvmStatic
  fun init(context: Context, options: UsercentricsOptions) {
    // Always hands over the application context, whatever kind of Context the caller passes.
    UsercentricsInstance.init(
      options, context.applicationContext
    )
  }

  @JvmStatic
  fun getSdk(): UsercentricsInstance2 {
    return UsercentricsInstance.getSdk()
  }

  @JvmStatic
  fun load(
    onSuccess: (UsercentricsReadyStatus) -> Unit,
    onFailure: (UsercentricsError) -> Unit,
  ) {
    UsercentricsInstance.load(onSuccess, onFailure)
  }

  @JvmStatic
  fun hide() {
    UsercentricsInstance.hide()
  }
}
