package app.media

import androidx.lifecycle.LifecycleService

/**
 * Base of the app's playback services: a LifecycleService, so player work runs in lifecycleScope
 * and is cancelled when the service is destroyed.
 */
abstract class BasePlaybackService : LifecycleService()
