/*
 * Declares one shared top-level timeout of ten seconds.
 */
package auth2

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

val timeout: Duration = 10.0.seconds
