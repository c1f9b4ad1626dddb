/*
 * Serializable record of a titled message with body text, start and end strings, and an integer
 * priority.
 */
package dk.jp.android.entities.remoteConfig

import kotlinx.serialization.Serializable

@Serializable
data class VelvaTo(
    val uuid: String,
    val title: String,
    val start: String,
    val end: String,
    val body: String,
    val priority: Int
)
