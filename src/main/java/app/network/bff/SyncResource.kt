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
    val syncStatus get() = syncResult
    val value get() = data
    val error get() = exception

    /**
     * Hands the data to success, or, when there is none, the exception (which may be null) to error.
     */
    suspend fun toResult(success: suspend (T) -> Unit, error: suspend (Exception?) -> Unit) {
        val value = data
        if (value != null) success(value) else error(exception)
    }

    override fun toString() = "SyncResultResource(syncResult=$syncResult, data=$data, exception=$exception)"
}

typealias FetchResult<T> = SyncResource<T>
typealias ApiResult<T> = SyncResource<T>
