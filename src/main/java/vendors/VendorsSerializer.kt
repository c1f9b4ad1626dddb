/*
 * Reads and writes a vendors field that may appear as a single int or as a list of ints, keeping
 * the value typed as Any for callers to check.
 */
package vendors

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Suppress("UNCHECKED_CAST")
internal class VendorsSerializer : KSerializer<Any> {
    override val descriptor: SerialDescriptor = Int.serializer().descriptor

    // Accepts either a single int or a list of ints.
    override fun deserialize(decoder: Decoder): Any =
        runCatching {
            decoder.decodeInt()
        }.getOrElse {
            // Runs only when reading a single int threw; for input such as [1, 2] this returns a
            // List<Int>.
            decoder.decodeSerializableValue(ListSerializer(Int.serializer()))
        }

    override fun serialize(
        encoder: Encoder,
        value: Any,
    ) {
        // Writing mirrors reading: an Int is written as a number, and a List as an array of ints.
        // Any other value throws IllegalStateException through error.
        when (value) {
            is Int -> encoder.encodeSerializableValue(Int.serializer(), value)
            is List<*> -> encoder.encodeSerializableValue(ListSerializer(Int.serializer()), value as List<Int>)
            else -> error("Unexpected vendors array serialization")
        }
    }
}
