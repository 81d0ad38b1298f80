// Stand-in for the 青苑 campus server and the QQ-mail account service (…/api/v1/ and …/api/v1/account/):
// one in-memory HTTPS server on 127.0.0.1 with its own certificate, for local runs and tests.
package com.calnevan.qingyuan.stubs

import com.sun.net.httpserver.*
import java.awt.image.BufferedImage
import java.io.*
import java.net.*
import java.security.*
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.concurrent.*
import javax.imageio.ImageIO
import javax.net.ssl.*
import org.json.JSONArray
import org.json.JSONObject

object CampusStub {
    data class User(val id: Long, val name: String, val email: String)
    data class Announcement(val id: Long, val title: String, val body: String, val popup: Boolean, val revision: String)
    /** image: an absolute URL or a path under the base such as "media/2.jpg". */
    data class Banner(val title: String, val description: String, val image: String?, val targetUrl: String?)
    data class Report(val id: Long, val postId: Long, val userId: Long, val reason: String)
    private class Post(val id: Long, val category: String, val authorId: Long, val title: String, val body: String,
                       val photos: List<Int>, val createdAt: Instant, val likes: Int)
    private class Comment(val id: Long, val postId: Long, val authorId: Long, val body: String, val parentId: Long?,
                          val createdAt: Instant, val published: Boolean)
    private class Reply(val status: Int, val body: Any?, val type: String = "application/json; charset=utf-8")
    private class Fail(val status: Int, val body: JSONObject) : Exception(body.toString())

    const val STAFF_USERNAME = "admin"
    const val STAFF_PASSWORD = "qingyuan-admin"
    val CATEGORIES = listOf("daily", "study", "lost", "club")

    @Volatile var maintenance = false
    @Volatile var message = ""
    @Volatile var postsOpen = true
    @Volatile var commentsOpen = true
    /** When true, new comments are kept as "pending" and not listed. */
    @Volatile var moderateComments = false
    val announcements = CopyOnWriteArrayList<Announcement>()
    val banners = CopyOnWriteArrayList<Banner>()
    val reports = CopyOnWriteArrayList<Report>()

    private val lock = Any()
    private val random = SecureRandom()
    private val users = mutableMapOf<Long, User>()
    private val staff = mutableMapOf<String, Pair<String, Long>>() // username -> password, user id
    private val tokens = mutableMapOf<String, Long>()
    private val codes = mutableMapOf<String, Pair<String, Long>>() // email -> code, issued at
    private val posts = mutableListOf<Post>()
    private val comments = mutableListOf<Comment>()
    private val media = mutableListOf<ByteArray>()
    private val seedImages by lazy { listOf(jpeg(640, 480, 0x2E7D32), jpeg(960, 360, 0x1565C0)) }
    private var nextId = 1L
    private var nextUser = 1L
    private var server: HttpsServer? = null
    var baseUrl = ""
        private set

    /** Starts once; every call (re)points qingyuan.api and the default HTTPS trust at this server. */
    fun start(): String = synchronized(lock) {
        if (server == null) {
            if (users.isEmpty()) reset()
            val created = HttpsServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 64)
            created.httpsConfigurator = HttpsConfigurator(ssl)
            created.executor = Executors.newFixedThreadPool(4) { Thread(it, "campus-stub").apply { isDaemon = true } }
            created.createContext("/") { handle(it) }
            // The dispatcher thread inherits daemon-ness from the thread that starts the server.
            Thread { created.start() }.apply { isDaemon = true; start(); join() }
            server = created
            baseUrl = "https://127.0.0.1:${created.address.port}/api/v1/"
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.socketFactory)
        System.setProperty("qingyuan.api", baseUrl)
        baseUrl
    }

    /** Restores the seed users, posts, comments, announcements and banners, and every switch. */
    fun reset(): Unit = synchronized(lock) {
        maintenance = false; message = ""; postsOpen = true; commentsOpen = true; moderateComments = false
        listOf(users, staff, tokens, codes).forEach { it.clear() }
        listOf(posts, comments, media, reports, announcements, banners).forEach { it.clear() }
        nextId = 1; nextUser = 1; media += seedImages
        val admin = addUser("青苑管理员", "")
        staff[STAFF_USERNAME] = STAFF_PASSWORD to admin.id
        val lin = addUser("林晓", "10001@qq.com").id
        val zhou = addUser("周远", "zhouyuan@qq.com").id
        fun ago(hours: Double) = now().truncatedTo(ChronoUnit.SECONDS).minusSeconds((hours * 3600).toLong())
        val study = addPost("study", lin, "期末复习资料互助", "高数笔记，需要的留言。", listOf(), ago(5.0), 12).id
        addPost("lost", zhou, "捡到一张校园卡", "图书馆三楼捡到，已交服务台。", listOf(1), ago(3.0), 3)
        addPost("club", admin.id, "社团招新周周五开始", "摊位在东操场。", listOf(), ago(1.0), 20)
        addPost("daily", zhou, "食堂新窗口推荐", "麻辣香锅分量足。", listOf(), ago(0.5), 5)
        val first = addComment(study, zhou, "同求，谢谢！", null, ago(4.0), true).id
        addComment(study, lin, "已经发到群里了", first, ago(3.0), true)
        addComment(study, zhou, "（待审核的评论）", null, ago(2.0), false)
        announcements += Announcement(1, "欢迎来到青苑", "发帖请遵守社区规范。", true, "1")
        announcements += Announcement(2, "服务时间", "每晚 2:00–4:00 例行维护。", false, "1")
        banners += Banner("新生指南", "报到流程与校园地图", "media/2.jpg", "https://www.example.com/guide")
    }

    /** The last code sent to this email, or null. */
    fun lastCode(email: String): String? = synchronized(lock) { codes[email.trim().lowercase()]?.first }
    fun revokeAll(): Unit = synchronized(lock) { tokens.clear() }
    /** Signs in without the code round trip (creating the user if needed); returns a bearer token. */
    fun tokenFor(email: String): String = synchronized(lock) { issue(userByEmail(email.trim().lowercase())) }
    /** Adds a post now (e.g. to fill several pages); returns its id. */
    fun addPost(category: String, title: String, body: String, authorId: Long = 2): Long =
        synchronized(lock) { addPost(category, authorId, title, body, listOf(), now(), 0).id }

    private fun now() = Instant.now().truncatedTo(ChronoUnit.MILLIS)
    private fun addUser(name: String, email: String) = User(nextUser++, name, email).also { users[it.id] = it }
    private fun addPost(category: String, author: Long, title: String, body: String, photos: List<Int>, at: Instant, likes: Int) =
        Post(nextId++, category, author, title, body, photos, at, likes).also { posts += it }
    private fun addComment(post: Long, author: Long, body: String, parent: Long?, at: Instant, published: Boolean) =
        Comment(nextId++, post, author, body, parent, at, published).also { comments += it }
    private fun userByEmail(email: String) = users.values.firstOrNull { it.email == email } ?: addUser(email.substringBefore('@'), email)
    private fun issue(user: User) = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(24).also(random::nextBytes))
        .also { tokens[it] = user.id }

    private fun jpeg(width: Int, height: Int, rgb: Int): ByteArray {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        for (y in 0 until height) for (x in 0 until width) image.setRGB(x, y, if ((x / 40 + y / 40) % 2 == 0) rgb else 0xF5F5F5)
        return ByteArrayOutputStream().also { ImageIO.write(image, "jpg", it) }.toByteArray()
    }

    private val ssl: SSLContext by lazy {
        // Robolectric puts Conscrypt first, and SunJSSE's EC group table (built once per JVM) then
        // fails to initialize (ECFieldF2m), so that table is built here without Conscrypt.
        val providers = Security.getProviders()
        val conscrypt = providers.indexOfFirst { it.name == "Conscrypt" }
        if (conscrypt >= 0) Security.removeProvider("Conscrypt")
        try { Class.forName("sun.security.ssl.NamedGroup", true, null) } catch (_: Throwable) {
        } finally { if (conscrypt >= 0) Security.insertProviderAt(providers[conscrypt], conscrypt + 1) }
        val pass = "qingyuan".toCharArray()
        val input = File("stubs/campus-stub.p12").inputStream()
        val store = runCatching { KeyStore.getInstance("PKCS12", "SUN") }.getOrElse { KeyStore.getInstance("PKCS12") }
        input.use { store.load(it, pass) }
        val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(store, pass) }
        val trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE").apply { init(store) }
        SSLContext.getInstance("TLS", "SunJSSE").apply { init(keys.keyManagers, trust.trustManagers, null) }
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val reply = try {
                val body = exchange.requestBody.readBytes()
                synchronized(lock) { route(exchange, body) }
            } catch (fail: Fail) { Reply(fail.status, fail.body) }
            val bytes = when (val out = reply.body) { null -> null; is ByteArray -> out; else -> out.toString().toByteArray() }
            if (bytes != null) exchange.responseHeaders.add("Content-Type", reply.type)
            exchange.sendResponseHeaders(reply.status, bytes?.size?.toLong() ?: -1)
            bytes?.let { exchange.responseBody.write(it) }
        } catch (error: Exception) {
            error.printStackTrace()
            runCatching { exchange.sendResponseHeaders(500, -1) }
        } finally { exchange.close() }
    }

    private fun obj(vararg fields: Pair<String, Any?>) = JSONObject().apply { for ((k, v) in fields) put(k, v ?: JSONObject.NULL) }
    private fun parse(body: ByteArray) = runCatching { JSONObject(String(body, Charsets.UTF_8)) }.getOrElse { fail(400, "JSON parse error") }
    private fun fail(status: Int, detail: String): Nothing = throw Fail(status, obj("detail" to detail))

    private fun route(exchange: HttpExchange, body: ByteArray): Reply {
        val method = exchange.requestMethod
        val path = exchange.requestURI.path.takeIf { it.startsWith("/api/v1/") }?.removePrefix("/api/v1/") ?: fail(404, "Not found.")
        Regex("media/(\\d+)\\.jpg").matchEntire(path)?.let {
            return Reply(200, media.getOrNull(it.groupValues[1].toInt() - 1) ?: fail(404, "Not found."), "image/jpeg")
        }
        if (!path.endsWith("/")) fail(404, "Not found.")
        val parts = path.trimEnd('/').split('/')
        val bearer = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        fun user(): User {
            if (bearer.isNullOrEmpty()) fail(401, "请先登录")
            return tokens[bearer]?.let(users::get) ?: fail(401, "登录已过期，请重新登录")
        }
        fun json() = if (body.isEmpty()) JSONObject() else parse(body)
        fun post() = posts.firstOrNull { it.id.toString() == parts[1] } ?: fail(404, "帖子不存在")
        fun only(vararg allowed: String) { if (method !in allowed) fail(405, "Method \"$method\" not allowed.") }
        val (head, tail) = parts[0] to if (parts.size == 3) parts[2] else ""
        return when {
            parts == listOf("operations") -> { only("GET"); Reply(200, operations()) }
            parts == listOf("posts") -> { only("GET"); Reply(200, page(exchange.requestURI.query)) }
            parts == listOf("posts", "publish") -> {
                only("POST")
                Reply(201, publish(user(), exchange.requestHeaders.getFirst("Content-Type").orEmpty(), body))
            }
            head == "posts" && parts.size == 2 -> { only("GET"); Reply(200, postJson(post())) }
            head == "posts" && tail == "comments" -> {
                only("GET", "POST")
                val target = post()
                if (method == "GET") Reply(200, JSONArray(comments.filter { it.postId == target.id && it.published }
                    .sortedBy { it.createdAt }.map(::commentJson)))
                else Reply(201, comment(user(), target, json()))
            }
            head == "posts" && tail == "remove" -> {
                only("DELETE")
                val (me, target) = user() to post()
                if (target.authorId != me.id) fail(403, "只能删除自己的帖子")
                posts -= target
                comments.removeAll { it.postId == target.id }
                Reply(204, null)
            }
            head == "posts" && tail == "report" -> {
                only("POST")
                val (me, target) = user() to post()
                val reason = json().optString("reason").trim().ifEmpty { fail(400, "请填写举报理由") }
                val report = Report(nextId++, target.id, me.id, reason).also { reports += it }
                Reply(201, obj("id" to report.id, "status" to "received"))
            }
            head == "comments" && tail == "remove" -> {
                only("DELETE")
                val me = user()
                val target = comments.firstOrNull { it.id.toString() == parts[1] } ?: fail(404, "评论不存在")
                if (target.authorId != me.id) fail(403, "只能删除自己的评论")
                val doomed = mutableSetOf(target.id) // replies under it go too
                while (comments.removeAll { it.id in doomed }) comments.filter { it.parentId in doomed }.forEach { doomed += it.id }
                Reply(204, null)
            }
            head == "account" && parts.size == 2 -> {
                if (parts[1] == "me") only("GET", "POST") else only("POST")
                account(parts[1], json(), bearer, ::user)
            }
            else -> fail(404, "Not found.")
        }
    }

    private fun operations() = obj("maintenance" to maintenance, "message" to message, "posts_open" to postsOpen,
        "comments_open" to commentsOpen,
        "announcements" to JSONArray(announcements.map {
            obj("id" to it.id, "title" to it.title, "body" to it.body, "popup" to it.popup, "revision" to it.revision)
        }),
        "banners" to JSONArray(banners.map {
            val image = it.image?.let { image -> baseUrl + image }
            obj("title" to it.title, "description" to it.description, "image" to image, "target_url" to it.targetUrl)
        }))

    private fun page(query: String?): JSONObject {
        val number = query?.split('&')?.firstOrNull { it.startsWith("page=") }?.removePrefix("page=") ?: "1"
        val sorted = posts.sortedWith(compareByDescending<Post> { it.createdAt }.thenByDescending { it.id })
        val pages = maxOf(1, (sorted.size + 9) / 10)
        val index = number.toIntOrNull()?.takeIf { it in 1..pages } ?: fail(404, "无效页码")
        return obj("results" to JSONArray(sorted.drop((index - 1) * 10).take(10).map(::postJson)),
            "next" to if (index < pages) "${baseUrl}posts/?page=${index + 1}" else null)
    }

    private fun name(id: Long) = users[id]?.name ?: "已注销用户"

    private fun postJson(post: Post) = obj("id" to post.id, "category" to post.category,
        "author" to obj("id" to post.authorId, "name" to name(post.authorId)), "title" to post.title, "body" to post.body,
        "photos" to JSONArray(post.photos.map { "${baseUrl}media/$it.jpg" }), "created_at" to post.createdAt.toString(),
        "like_count" to post.likes)

    private fun commentJson(comment: Comment) = obj("id" to comment.id, "author" to name(comment.authorId),
        "author_id" to comment.authorId, "body" to comment.body, "created_at" to comment.createdAt.toString(),
        "parent_id" to comment.parentId)

    private fun comment(me: User, post: Post, data: JSONObject): JSONObject {
        if (!commentsOpen) fail(403, "当前暂停评论")
        val text = data.optString("body").trim().ifEmpty { fail(400, "评论内容不能为空") }
        val parent = if (data.isNull("parent_id")) null else data.optLong("parent_id", -1).let { id ->
            comments.firstOrNull { it.id == id && it.postId == post.id }?.id ?: fail(400, "回复的评论不存在")
        }
        val created = addComment(post.id, me.id, text, parent, now(), !moderateComments)
        return obj("id" to created.id, "status" to if (created.published) "published" else "pending")
    }

    private fun publish(me: User, type: String, body: ByteArray): JSONObject {
        if (!postsOpen) fail(403, "当前暂停发帖")
        val fields = mutableMapOf<String, String>()
        val photos = mutableListOf<ByteArray>()
        when {
            type.startsWith("application/json") -> {
                val data = parse(body)
                for (key in listOf("category", "title", "body")) fields[key] = data.optString(key)
            }
            type.startsWith("multipart/form-data") -> for ((name, partType, data) in multipart(type, body)) {
                if (name != "photos") fields[name] = String(data, Charsets.UTF_8)
                else if (partType?.lowercase() != "image/jpeg" || data.isEmpty()) fail(400, "仅支持 JPEG 图片")
                else if (data.size > 4 * 1024 * 1024) fail(400, "单张图片不能超过 4 MB")
                else photos += data
            }
            else -> fail(415, "不支持的请求格式")
        }
        val category = fields["category"].orEmpty()
        if (category !in CATEGORIES) throw Fail(400, obj("category" to JSONArray(listOf("“$category” 不是有效的分区"))))
        val title = fields["title"].orEmpty().trim()
        val text = fields["body"].orEmpty().trim()
        if (title.isEmpty() || text.isEmpty()) fail(400, "标题和正文不能为空")
        val ids = photos.map { media += it; media.size }
        return postJson(addPost(category, me.id, title, text, ids, now(), 0))
    }

    private fun multipart(type: String, body: ByteArray): List<Triple<String, String?, ByteArray>> {
        val boundary = type.substringAfter("boundary=", "").substringBefore(';').trim('"', ' ')
        // ISO-8859-1 maps each byte to one char, so binary parts survive.
        val chunks = ("\r\n" + String(body, Charsets.ISO_8859_1)).split("\r\n--$boundary")
        if (boundary.isEmpty() || chunks.size < 2 || !chunks.last().startsWith("--")) fail(400, "Multipart form parse error")
        return chunks.subList(1, chunks.size - 1).map { chunk ->
            val head = chunk.removePrefix("\r\n").substringBefore("\r\n\r\n")
            Triple(Regex("(?<![a-z])name=\"([^\"]*)\"").find(head)?.groupValues?.get(1).orEmpty(),
                Regex("(?im)^content-type:\\s*(\\S+)").find(head)?.groupValues?.get(1),
                chunk.substringAfter("\r\n\r\n", "").toByteArray(Charsets.ISO_8859_1))
        }
    }

    private fun account(path: String, data: JSONObject, bearer: String?, user: () -> User): Reply {
        fun qqMail() = data.optString("email").trim().lowercase()
            .takeIf { Regex("[a-z0-9._-]+@qq\\.com").matches(it) } ?: fail(400, "请使用 QQ 邮箱")
        fun signedIn(account: User) = Reply(200, obj("token" to issue(account), "user" to userJson(account)))
        return when (path) {
            "code" -> {
                val email = qqMail()
                val now = System.currentTimeMillis()
                codes[email]?.let { if (now - it.second < 60_000) fail(429, "请稍后再试") }
                val code = (random.nextInt(900_000) + 100_000).toString()
                codes[email] = code to now
                // Unlike a mail account service, nothing is sent by mail here. The code is only
                // printed to standard output and stored, and lastCode reads it back.
                println("[stub] 验证码 $code → $email")
                Reply(200, obj("sent" to true))
            }
            "verify" -> {
                val email = qqMail()
                val sent = codes[email]
                if (sent == null || sent.first != data.optString("code").trim() ||
                    System.currentTimeMillis() - sent.second > 600_000) fail(400, "验证码错误")
                codes.remove(email)
                signedIn(userByEmail(email))
            }
            "staff" -> {
                val entry = staff[data.optString("username").trim()]
                if (entry == null || entry.first != data.optString("password")) fail(401, "账号或密码错误")
                signedIn(users.getValue(entry.second))
            }
            "me" -> Reply(200, userJson(user()))
            "logout" -> { user(); tokens.remove(bearer); Reply(200, obj()) }
            else -> fail(404, "Not found.")
        }
    }

    private fun userJson(user: User) = obj("id" to user.id, "name" to user.name, "email" to user.email)
}
