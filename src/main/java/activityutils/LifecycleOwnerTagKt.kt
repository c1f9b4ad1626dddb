/*
 * Gives every ViewModel a log tag from its runtime class's simple name.
 */
package activityutils

import androidx.lifecycle.ViewModel

val ViewModel.TAG: String
    get() = javaClass.simpleName
