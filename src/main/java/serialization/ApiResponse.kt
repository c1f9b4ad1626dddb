package serialization

import kotlinx.serialization.json.Json

/**
 * The serialization the app's stores and requests encode and decode with.
 */
interface ApiResponse

/**
 * JSON based serialization.
 */
class ApiSuccess(val json: Json = Json { ignoreUnknownKeys = true }) : ApiResponse

/**
 * Encodes with one serialization and decodes with another.
 */
class CacheFailure(val encodingInterface: ApiResponse, val decodingInterface: ApiResponse) : ApiResponse
