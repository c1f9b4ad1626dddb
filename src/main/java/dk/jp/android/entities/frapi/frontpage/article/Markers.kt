/*
 * Each flag is optional and stays null when the serialized data omits it.
 */
package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

@Serializable
data class Markers(
    val breakingNews: Boolean? = null,
    val liveBlog: Boolean? = null,
    val contentSourceFinans: Boolean? = null,
    val forSubscribers: Boolean? = null,
    val stream: Boolean? = null,
)
