/*
 * Converts text to Base64 of its gzip-compressed UTF-8 bytes and back, for the gzip Bundle
 * helpers. The public encode and decode catch any failure, log it and return null.
 */
package com.dorvivia.overview.client.portal.gson

import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import timber.log.Timber

internal object GzipUtil {

    private fun compress(string: String): ByteArray {
        val os = ByteArrayOutputStream(string.length)
        val gos = GZIPOutputStream(os)
        gos.write(string.toByteArray())
        // Closing writes the gzip trailer, so reading os before this point would give truncated
        // data.
        gos.close()
        val compressed = os.toByteArray()
        os.close()
        return compressed
    }

    private fun decompress(compressed: ByteArray): String {
        // Copies 32-byte chunks until read returns -1 at the end of the stream.
        val gis = GZIPInputStream(ByteArrayInputStream(compressed), 32)
        val outStr = ByteArrayOutputStream()
        val buffer = ByteArray(32)
        var bytesRead = gis.read(buffer)
        while (bytesRead != -1) {
            outStr.write(buffer, 0, bytesRead)
            bytesRead = gis.read(buffer)
        }
        gis.close()
        // UTF-8 matches the default charset of Kotlin's toByteArray in compress, so the text
        // round-trips.
        return outStr.toString("UTF-8")
    }

    fun decode(textToDecode: String): String? {
        return try {
            decompress(Base64.decode(textToDecode, Base64.DEFAULT))
        } catch (t: Throwable) {
            Timber.e(t, "Error while decoding gzip")
            null
        }
    }

    fun encode(textToEncode: String): String? {
        return try {
            Base64.encodeToString(compress(textToEncode), Base64.DEFAULT)
        } catch (t: Throwable) {
            Timber.e(t, "Error while encoding gzip")
            null
        }
    }
}
