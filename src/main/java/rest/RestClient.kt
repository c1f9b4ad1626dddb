package rest

/**
 * Plain HTTP calls: get answers synchronously, post reports through callbacks.
 */
interface RestClient {
    fun get(url: String, headers: Map<String, String>?): ApiResponse

    fun post(
        url: String,
        body: String,
        headers: Map<String, String>,
        onSuccess: (ApiResponse) -> Unit,
        onError: (Throwable) -> Unit
    )
}
