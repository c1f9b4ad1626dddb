package application

import android.content.Context

/**
 * The app as the consent SDK sees it: its application context.
 */
class UsercentricsApplication(val context: Context)
