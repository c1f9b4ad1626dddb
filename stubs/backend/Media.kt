// Stand-in for the app's backend (image and podcast audio files): plain files made at run time.
package backend

import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin

object Media {
    /** A one-colour PNG, the colour taken from the name so each image looks different. */
    fun png(name: String, width: Int = 160, height: Int = 90): ByteArray {
        val h = name.hashCode()
        val rgb = byteArrayOf((96 + (h and 0x7f)).toByte(), (96 + (h shr 8 and 0x7f)).toByte(), (96 + (h shr 16 and 0x7f)).toByte())
        val raw = ByteArrayOutputStream()
        DeflaterOutputStream(raw).use { z ->
            repeat(height) { z.write(0); repeat(width) { z.write(rgb) } }
        }
        val out = ByteArrayOutputStream()
        val data = DataOutputStream(out)
        data.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            data.writeInt(body.size)
            val crc = CRC32()
            val t = type.toByteArray()
            data.write(t); data.write(body)
            crc.update(t); crc.update(body)
            data.writeInt(crc.value.toInt())
        }
        val ihdr = ByteArrayOutputStream().also { DataOutputStream(it).apply { writeInt(width); writeInt(height); write(byteArrayOf(8, 2, 0, 0, 0)) } }
        chunk("IHDR", ihdr.toByteArray())
        chunk("IDAT", raw.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** Bytes (samples) per second of [wav]. */
    const val WAV_RATE = 8000

    /** A quiet tone as 8 kHz 8-bit mono WAV. */
    fun wav(seconds: Int, hz: Double = 440.0): ByteArray {
        val rate = WAV_RATE
        val samples = ByteArray(rate * seconds) { i -> (128 + 24 * sin(2 * PI * hz * i / rate)).toInt().toByte() }
        val out = ByteArrayOutputStream()
        fun le32(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte(), (v shr 16).toByte(), (v shr 24).toByte()))
        fun le16(v: Int) = out.write(byteArrayOf(v.toByte(), (v shr 8).toByte()))
        out.write("RIFF".toByteArray()); le32(36 + samples.size); out.write("WAVEfmt ".toByteArray())
        le32(16); le16(1); le16(1); le32(rate); le32(rate); le16(1); le16(8)
        out.write("data".toByteArray()); le32(samples.size); out.write(samples)
        return out.toByteArray()
    }
}
