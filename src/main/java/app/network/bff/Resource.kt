/*
 * Wraps a result with a status; these factories are the only way to build one, and each decides
 * which fields stay null.
 */
package app.network.bff

class Resource<out T> private constructor(
    val status: Status,
    val data: T?,
    val throwable: Throwable?
) {
    enum class Status { SUCCESS, ERROR, LOADING }

    companion object {
        fun <T> success(data: T?) =
            Resource<T>(Status.SUCCESS, data, null)

        /**
         * Error always carries null data.
         */
        fun <T> error(throwable: Throwable?) =
            Resource<T>(Status.ERROR, null, throwable)

        /**
         * Loading may still carry data, unlike error.
         */
        fun <T> loading(data: T?) =
            Resource<T>(Status.LOADING, data, null)
    }

}
