/*
 * Fetches and sends campus board data as JSON over HTTPS and turns the replies into app models.
 * Every call goes through request, which opens a connection with openHttps against the base URL
 * from api and adds the Accept header and an optional Bearer token. A caller-supplied writer can
 * stream a request body. request returns the text of a 2xx reply or throws CampusRemoteError with
 * the status code and a message. The read methods parse that text into CampusOperations, Post and
 * Reply values, and publish, write and remove send changes with a token; loadCampusImage reuses
 * openHttps to download and downscale pictures.
 */
package com.calnevan.qingyuan

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.time.Instant
import java.util.Locale
import java.util.UUID
import javax.net.ssl.HttpsURLConnection
import org.json.JSONArray
import org.json.JSONObject
import android.graphics.BitmapFactory
import java.net.HttpURLConnection
import java.net.URI

object CampusOnline {
    // The stand-in server of runs and tests is set through the qingyuan.api property.
    internal val api get() = System.getProperty("qingyuan.api") ?: "https://api.campus.example/api/v1/"

    /**
     * Reads one operations reply, and any missing required key makes org.json throw JSONException.
     * A banner's description falls back to optString's empty string, while image and target become
     * null when absent, JSON null or blank.
     */
    fun operations(): CampusOperations {
        val payload = JSONObject(request("operations/"))
        return CampusOperations(
            maintenance = payload.getBoolean("maintenance"),
            message = payload.getString("message"),
            postsOpen = payload.getBoolean("posts_open"),
            commentsOpen = payload.getBoolean("comments_open"),
            announcements = payload.getJSONArray("announcements").objects().map {
                OnlineAnnouncement(
                    title = it.getString("title"),
                    body = it.getString("body"),
                    popup = it.getBoolean("popup"),
                    revision = it.getLong("id").toString() + ":" + it.getString("revision"),
                )
            },
            banners = payload.getJSONArray("banners").objects().map {
                OnlineBanner(
                    it.getString("title"),
                    it.optString("description"),
                    it.optionalText("image"),
                    it.optionalText("target_url"),
                )
            },
        )
    }

    /**
     * Stops at the first page whose "next" is null or missing, since isNull covers both, and never
     * reads past page 5.
     */
    fun posts(accountId: Long?): List<Post> {
        val result = mutableListOf<Post>()
        for (page in 1..5) {
            val payload = JSONObject(request("posts/?page=$page"))
            result += payload.getJSONArray("results").objects().map { post(it, accountId) }
            if (payload.isNull("next")) break
        }
        return result
    }

    fun post(id: Long, accountId: Long?) = post(JSONObject(request("posts/$id/")), accountId)

    /**
     * liked, saved and hidden always start false here; own is true only when an account id is
     * given and equals the author's id.
     */
    private fun post(item: JSONObject, accountId: Long?): Post {
        val author = item.getJSONObject("author")
        // Matched case-insensitively against Room names, so "Daily" picks DAILY and any unknown
        // category also falls back to DAILY.
        val key = item.getString("category")
        return Post(
            id = item.getLong("id"),
            room = Room.entries.firstOrNull { it.name.equals(key, ignoreCase = true) }
                ?: Room.DAILY,
            author = author.getString("name"),
            title = item.getString("title"),
            body = item.getString("body"),
            photos = item.getJSONArray("photos").let { array ->
                (0 until array.length()).map(array::getString)
            },
            createdAt = Instant.parse(item.getString("created_at")).toEpochMilli(),
            likes = item.optInt("like_count"),
            own = accountId != null && author.getLong("id") == accountId,
            liked = false,
            saved = false,
            hidden = false,
        )
    }

    /**
     * The reply is a bare JSON array, and a null or missing parent_id gives a top-level reply with
     * parentId null; likes always start at 0.
     */
    fun comments(id: Long, accountId: Long?) = JSONArray(request("posts/$id/comments/"))
        .objects().map {
            Reply(
                id = it.getLong("id"),
                postId = id,
                author = it.getString("author"),
                body = it.getString("body"),
                createdAt = Instant.parse(it.getString("created_at")).toEpochMilli(),
                own = accountId != null && it.getLong("author_id") == accountId,
                parentId = if (it.isNull("parent_id")) {
                    null
                } else {
                    it.getLong("parent_id")
                },
                likes = 0,
            )
        }

    /**
     * Throws IllegalArgumentException when draft.room is null. Without photos it sends a JSON body
     * through write, and otherwise it streams a multipart body.
     */
    fun publish(
        draft: Draft,
        token: String,
        bitmap: (String) -> Bitmap?,
    ): JSONObject {
        // Locale.ROOT keeps the lowercase category name the same whatever the device locale is.
        val category = requireNotNull(draft.room).name.lowercase(Locale.ROOT)
        val text = mapOf(
            "category" to category,
            "title" to draft.title.trim(),
            "body" to draft.body.trim(),
        )
        if (draft.photos.isEmpty()) {
            return write("posts/publish/", token, JSONObject(text))
        }
        // Each call gets a fresh random boundary.
        val boundary = UUID.randomUUID().toString()
        // Multipart body: text fields first, then each photo as a JPEG part.
        return JSONObject(request("posts/publish/", "POST", token,
            "multipart/form-data; boundary=$boundary") { connection ->
            connection.setChunkedStreamingMode(32 * 1024)
            // Chunked mode is set before the output stream opens, so the body is sent in 32 KiB
            // chunks and is not held whole.
            connection.outputStream.use { output ->
                fun field(name: String, value: String) {
                    output.write("--$boundary\r\n".encodeToByteArray())
                    output.write(
                        ("Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
                            + value + "\r\n").encodeToByteArray(),
                    )
                }
                for ((name, value) in text) field(name, value)
                draft.photos.forEachIndexed { index, uri ->
                    val image = bitmap(uri) ?: throw IOException("无法读取所选图片")
                    // Each photo is compressed fully in memory first, so its size can be checked
                    // before any of its bytes are written. The limit is 4,194,304 bytes.
                    val buffer = ByteArrayOutputStream()
                    // check throws IllegalStateException if compress reports failure.
                    check(image.compress(Bitmap.CompressFormat.JPEG, 89, buffer))
                    if (buffer.size() > 4 * 1024 * 1024) {
                        throw IOException("单张图片不能超过 4 MB")
                    }
                    output.write("--$boundary\r\n".encodeToByteArray())
                    output.write(
                        ("Content-Disposition: form-data; name=\"photos\"; " +
                            "filename=\"photo-$index.jpg\"\r\n"
                            + "Content-Type: image/jpeg\r\n\r\n").encodeToByteArray(),
                    )
                    buffer.writeTo(output)
                    output.write("\r\n".encodeToByteArray())
                }
                // The trailing "--" marks the end of the body; any exception thrown above leaves
                // it unwritten and request still disconnects.
                output.write("--$boundary--\r\n".encodeToByteArray())
            }
        })
    }

    fun write(path: String, token: String, data: JSONObject): JSONObject =
        JSONObject(request(path, "POST", token, "application/json") { connection ->
            connection.outputStream.use { it.write(data.toString().encodeToByteArray()) }
        })

    /**
     * The reply text is discarded, but error statuses still throw CampusRemoteError.
     */
    fun remove(path: String, token: String) {
        request(path, "DELETE", token)
    }

    private fun request(
        path: String,
        method: String = "GET",
        token: String? = null,
        contentType: String? = null,
        body: ((HttpsURLConnection) -> Unit)? = null,
    ): String {
        return openHttps(api + path).run {
            try {
                requestMethod = method
                setRequestProperty("Accept", "application/json")
                if (token != null) setRequestProperty("Authorization", "Bearer $token")
                if (body != null) {
                    doOutput = true
                    // A body writer with no content type throws IllegalArgumentException before
                    // anything is sent.
                    setRequestProperty("Content-Type", requireNotNull(contentType))
                    // The body must be written before responseCode is read, because reading the
                    // code sends the request.
                    body(this)
                }
                when (val code = responseCode) {
                    // A 204 reply returns empty text without opening the input stream.
                    204 -> ""
                    in 200..299 -> inputStream.bufferedReader().use { it.readText() }
                    else -> {
                        val failure = errorStream
                            ?.bufferedReader()
                            ?.use { it.readText() }
                        // The error body is parsed leniently, so an empty or non-JSON body gives a
                        // null payload.
                        val payload = runCatching { JSONObject(failure ?: "") }.getOrNull()
                        // Prefers a non-blank detail, then the first entry of a category array, so
                        // {"category":["x"]} yields "x". If neither is present, it uses a fixed
                        // message chosen by whether the status is 401.
                        val detail = payload?.optionalText("detail")
                            ?: payload?.optJSONArray("category")?.optString(0)
                        val message = detail
                            ?: if (code == 401) {
                                "请重新登录青苑"
                            } else {
                                "青苑服务暂不可用，请稍后重试"
                            }
                        throw CampusRemoteError(code, message)
                    }
                }
            } finally {
                // Runs after the reply has been read or the error thrown.
                disconnect()
            }
        }
    }
}

/**
 * getJSONObject throws if any element is not an object.
 */
private fun JSONArray.objects() = List(length()) { getJSONObject(it) }

/**
 * Returns null for a missing, JSON null or blank value; values that are not strings come back as
 * optString's text.
 */
private fun JSONObject.optionalText(name: String) =
    if (isNull(name)) null else optString(name).takeIf { it.isNotBlank() }

internal fun openHttps(url: String): HttpsURLConnection {
    val uri = URI(url)
    // Accepts only https URLs without user info and throws IllegalArgumentException otherwise.
    require(uri.scheme == "https" && uri.userInfo == null)
    return (uri.toURL().openConnection() as HttpsURLConnection).apply {
        // Redirects are not followed, so a 3xx reply lands in request's error branch and becomes
        // CampusRemoteError.
        instanceFollowRedirects = false
        connectTimeout = 8_000
        readTimeout = 15_000
    }
}

internal fun loadCampusImage(url: String): Bitmap? {
    val connection = openHttps(url)
    try {
        // contentLengthLong is -1 when the length is unknown, which passes this check, so the
        // streaming cap below still applies.
        if (connection.responseCode != HttpURLConnection.HTTP_OK || connection.contentLengthLong > 5_000_000)
            return null
        val bytes = connection.inputStream.use { input ->
            val buffer = ByteArrayOutputStream()
            val data = ByteArray(8_192)
            while (true) {
                val count = input.read(data)
                if (count < 0) break
                // For example, a buffer of 4,995,000 bytes plus an 8,192-byte read exceeds the cap
                // and returns null. The stream is closed by use and the connection by finally.
                if (buffer.size() + count > 5_000_000) return null
                buffer.write(data, 0, count)
            }
            buffer.toByteArray()
        }
        // This first pass reads only the dimensions; outWidth and outHeight stay non-positive if
        // the bytes cannot be decoded.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        val width = bounds.outWidth
        val height = bounds.outHeight
        // 6000 × 5000 = 30,000,000 passes, while 6001 × 5000 is rejected; the product is taken as
        // Long to avoid Int overflow.
        if (width <= 0 || height <= 0 || width.toLong() * height > 30_000_000) return null
        // Halve the resolution until the longer side fits within 1600 pixels.
        var sample = 1
        // For 4000 × 3000, 4000 > 1600 and 2000 > 1600, so sample stops at 4 and the decode is
        // about 1000 × 750.
        while (maxOf(width, height) / sample > 1_600) sample *= 2
        // Can still return null if the full decode fails.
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

data class CampusOperations(
    val maintenance: Boolean,
    val message: String,
    val postsOpen: Boolean,
    val commentsOpen: Boolean,
    val announcements: List<OnlineAnnouncement>,
    val banners: List<OnlineBanner>,
)

data class OnlineAnnouncement(val title: String, val body: String, val popup: Boolean, val revision: String)

data class OnlineBanner(val title: String, val description: String, val image: String?, val target: String?)

/**
 * code is the HTTP status, and message is either the server's text or the fixed fallback chosen in
 * request.
 */
class CampusRemoteError(val code: Int, override val message: String) : Exception(message)
