/*
 * Holds a single result and the callbacks waiting for it: callbacks registered before complete are
 * stored and later fired by it, while callbacks registered afterwards run at once against the
 * stored result.
 */
package app.async

public class ResultHandler<T> {
    private var result: Result<T>? = null
    private var errorCallback: ((Throwable) -> Unit)? = null
    private var successCallback: ((T) -> Unit)? = null

    public fun onError(block: (Throwable) -> Unit): ResultHandler<T> {
        result?.onFailure { it1 -> block(it1) } ?: run {
            errorCallback = block
        }
        return this
    }

    public fun onSuccess(block: (T) -> Unit): ResultHandler<T> {
        result?.let {
            if (result!!.isSuccess) {
                block(result!!.getOrThrow())
            }
        } ?: run {
            successCallback = block
        }
        return this
    }

    public fun complete(result: Result<T>) {
        this.result = result
        // Each stored callback is cleared before it runs, so a second complete call cannot invoke
        // it again.
        this.errorCallback?.let { callback ->
            errorCallback = null
            result.exceptionOrNull()?.let { it1 -> callback(it1) }
        }
        this.successCallback?.let { callback ->
            successCallback = null
            if (result.isSuccess) callback(result.getOrThrow())
        }
    }
}
