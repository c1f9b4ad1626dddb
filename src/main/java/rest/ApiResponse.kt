package rest

/**
 * A raw HTTP response: headers, body and status code.
 */
data class ApiResponse(
    val headers: Map<String, String>,
    val body: String,
    val statusCode: Int
)
