package app.network.bff

import app.sync.SyncStatus

/**
 * exception defaults to null, so a success needs only a status and data.
 */
data class SyncResource<out T>(
    val syncResult: SyncStatus,
    val data: T?,
    val exception: Exception? = null
){
    override fun toString() = "SyncResultResource(syncResult=$syncResult, data=$data, exception=$exception)"
}
