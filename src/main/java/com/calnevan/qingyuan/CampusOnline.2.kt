package com.calnevan.qingyuan

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URI
import javax.net.ssl.HttpsURLConnection

import org.json.JSONArray
import org.json.JSONObject

private fun JSONArray.objects() = List(length()) { getJSONObject(it) }

private fun JSONObject.optionalText(name: String) =
    if (isNull(name)) null else optString(name).takeIf { it.isNotBlank() }

private fun openHttps(url: String): HttpsURLConnection {
    val uri = URI(url)
    require(uri.scheme == "https" && uri.userInfo == null)
    return (uri.toURL().openConnection() as HttpsURLConnection).apply {
        // A redirect gives a non-200 code, so the image load returns null.
        instanceFollowRedirects = false
        connectTimeout = 8_000
        readTimeout = 15_000
    }
}

internal fun loadCampusImage(url: String): Bitmap? {
    val connection = openHttps(url)
    try {
        if (connection.responseCode != HttpURLConnection.HTTP_OK || connection.contentLengthLong > 5_000_000)
            return null
        val bytes = connection.inputStream.use { input ->
            val buffer = ByteArrayOutputStream()
            val data = ByteArray(8_192)
            while (true) {
                val count = input.read(data)
                if (count < 0) break
                // Caps the body at 5,000,000 bytes even when the header omits a length, because
                // contentLengthLong is then -1 and passes the earlier check.
                if (buffer.size() + count > 5_000_000) return null
                buffer.write(data, 0, count)
            }
            buffer.toByteArray()
        }
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val width = bounds.outWidth
        val height = bounds.outHeight
        // Undecodable bytes leave the bounds at -1, so this returns null; toLong keeps the pixel
        // product from overflowing Int.
        if (width <= 0 || height <= 0 || width.toLong() * height > 30_000_000) return null
        // Halve the resolution until the longer side fits within 1600 pixels.
        var sample = 1
        // For 4000x3000, 4000/2 is still over 1600, so sample ends at 4 (1000x750).
        while (maxOf(width, height) / sample > 1_600) sample *= 2
        return BitmapFactory.decodeByteArray(
            bytes,
            0,
            bytes.size,
            BitmapFactory.Options().apply { inSampleSize = sample }
        )
    } finally {
        connection.disconnect()
    }
}
