package json

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.json.Json

/**
 * The shared Json configuration: unknown keys are skipped, so newer payloads still decode.
 */
fun defaultJson(): Json = JsonCodecProvider.get().json

class JsonCodec(val json: Json) {
    fun <T> encode(serializer: SerializationStrategy<T>, value: T): String = json.encodeToString(serializer, value)
}

object JsonCodecProvider {
    private val codec = JsonCodec(Json {
        ignoreUnknownKeys = true
        explicitNulls = false
    })

    fun get(): JsonCodec = codec
}
