/*
 * Declares the callbacks an activity hands to the auth flow: an optional result launcher, a
 * coroutine scope, opening a Custom Tabs URI, and finishing itself.
 */
package auth2

import android.content.Intent
import android.net.Uri

import androidx.activity.result.ActivityResultLauncher

import authbase.BaseActivityFunctions

import kotlinx.coroutines.CoroutineScope

import androidx.browser.customtabs.CustomTabsIntent

interface ActivityFunctions : BaseActivityFunctions {
    fun getLauncher(): ActivityResultLauncher<Intent>?
    fun getCoroutineScope(): CoroutineScope

    fun openUri(request: CustomTabsIntent, uri: Uri)

    fun finishActivity()
}
