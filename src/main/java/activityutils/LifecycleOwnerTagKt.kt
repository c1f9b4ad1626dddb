package activityutils

import androidx.lifecycle.n0_2

/**
 * Uses the runtime class, so each subclass logs under its own name.
 */
val n0_2.TAG: String
    get() = javaClass.simpleName
