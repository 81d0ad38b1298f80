/*
 * Stores campus chats and their messages in SQLite and maps the rows back into inbox summaries,
 * paged histories and search results. createChatTables builds both tables and seeds a direct chat
 * and a group chat. New rows come from findOrCreateDirectChat, insertGroupChat and
 * insertChatMessage. Members and attachments are kept as JSON text: newChat and insertChatMessage
 * encode them, and readChats and Cursor.chatMessage decode them.
 */
package com.calnevan.qingyuan

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

internal const val CHAT_HISTORY_PAGE = 30

internal const val CHAT_ATTACHMENT_LIMIT = 9

/**
 * These are the only names findOrCreateDirectChat and insertGroupChat accept; any other name fails
 * their require with IllegalArgumentException.
 */
internal val campusContacts = listOf("小满", "山茶", "风吹过", "柚子", "青苔", "阿墨")

internal val campusGroups = listOf(
    CampusGroup("摄影社活动群", listOf("小满", "青苔", "柚子")),
    CampusGroup("校园学习互助群", listOf("山茶", "阿墨"))
)

internal fun createChatTables(db: SQLiteDatabase) {
    db.execSQL(
        """
        CREATE TABLE chats (
            id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, group_chat INTEGER NOT NULL,
            members TEXT NOT NULL, created INTEGER NOT NULL
        )
        """.trimIndent()
    )
    // This partial index makes direct chats unique by title while group titles may repeat, so a
    // second insert of the same contact is ignored by findOrCreateDirectChat.
    db.execSQL("CREATE UNIQUE INDEX chats_direct_name ON chats(title) WHERE group_chat = 0")
    db.execSQL(
        """
        CREATE TABLE chat_messages (
            id INTEGER PRIMARY KEY AUTOINCREMENT, chat_id INTEGER NOT NULL, author TEXT NOT NULL,
            body TEXT NOT NULL, attachments TEXT NOT NULL, created INTEGER NOT NULL,
            unread INTEGER NOT NULL DEFAULT 0,
            FOREIGN KEY(chat_id) REFERENCES chats(id) ON DELETE CASCADE
        )
        """.trimIndent()
    )
    // Serves the newest-first lookups by chat: the latest-message subquery in readChats and the
    // paged and searched reads below.
    db.execSQL("CREATE INDEX chat_history ON chat_messages(chat_id, id DESC)")
    // Seed times count back from now, so 720_000 ms is 12 minutes ago; the group message at
    // 1_320_000 ms (22 minutes) is older than every direct message.
    val time = System.currentTimeMillis()
    val dmId = findOrCreateDirectChat(db, "小满")
    insertChatMessage(db, dmId, "小满", "嗨，周五摄影社体验有兴趣一起去吗？", emptyList(), time - 720_000)
    insertChatMessage(db, dmId, MY_NICKNAME, "好呀，放学后在连廊碰面。", emptyList(), time - 660_000)
    // Only this message is flagged unread, so the seeded direct chat starts with an unread count
    // of 1.
    insertChatMessage(db, dmId, "小满", "好，我会提前到。你可以带手机，我们一起拍几张校园光影。", emptyList(), time - 480_000, true)
    val group = campusGroups.first()
    insertChatMessage(db, insertGroupChat(db, group.name, group.members), "青苔", "周五体验活动在教学楼连廊集合，欢迎来玩。", emptyList(), time - 1_320_000)
}

internal fun readChats(db: SQLiteDatabase): List<ChatSummary> =
    db.rawQuery(
        """
        SELECT c.id AS conversation, c.title, c.group_chat, c.members, c.pinned, c.muted,
               m.id, m.author, m.body, m.attachments, m.created,
               (SELECT COUNT(*) FROM chat_messages u WHERE u.chat_id = c.id AND u.unread = 1) AS unread
        FROM chats c
        LEFT JOIN chat_messages m ON m.id = (
            SELECT id FROM chat_messages WHERE chat_id = c.id ORDER BY id DESC LIMIT 1
        )
        ORDER BY c.pinned DESC, COALESCE(m.created, c.created) DESC, c.id DESC
        """.trimIndent(), null
    ).use { cursor ->
        buildList {
            // The LEFT JOIN keeps chats with no messages, and ordering then falls back to the
            // chat's own created time; the joined message is the one with the highest id.
            while (cursor.moveToNext()) {
                add(ChatSummary(
                    cursor.number("conversation"), cursor.string("title"),
                    JSONArray(cursor.string("members")).let { array -> List(array.length()) { array.getString(it) } },
                    cursor.flag("group_chat"),
                    if (cursor.nullableNumber("id") == null) null else cursor.chatMessage(),
                    cursor.integer("unread"), cursor.flag("pinned"), cursor.flag("muted")
                ))
            }
        }
    }

// One row beyond the limit is fetched to tell whether older messages remain.
internal fun readChatMessages(db: SQLiteDatabase, chatId: Long, limit: Int): ChatHistory =
    db.query(
        "chat_messages", null, "chat_id = ?", arrayOf(chatId.toString()),
        null, null, "id DESC", (limit + 1).toString()
    ).use { cursor ->
        val rows = buildList { while (cursor.moveToNext()) add(cursor.chatMessage()) }
        // With limit 30 the query fetches up to 31 rows newest first; 31 rows keep the newest 30,
        // flip them to oldest-first and set hasMore, while 12 rows keep all 12 with hasMore false.
        ChatHistory(rows.take(limit).reversed(), rows.size > limit)
    }

internal fun readConversationMatches(db: SQLiteDatabase, chatId: Long, search: String): List<ChatMessage> =
    db.query(
        "chat_messages", null, "chat_id = ?", arrayOf(chatId.toString()),
        null, null, "id DESC"
    ).use { cursor ->
        buildList {
            while (cursor.moveToNext()) {
                val item = cursor.chatMessage()
                // A blank search matches every message; otherwise the body or any attachment name
                // must contain it, ignoring case, and results stay newest first.
                val match = search.isBlank() || item.body.contains(search, true) ||
                        item.attachments.any { it.name.contains(search, true) }
                if (match) add(item)
            }
        }
    }

internal fun findGroupId(db: SQLiteDatabase, name: String): Long? =
    db.query("chats", arrayOf("id"), "title = ? AND group_chat = 1", arrayOf(name), null, null, "id ASC", "1").use {
        if (it.moveToFirst()) it.getLong(0) else null
    }

internal fun findOrCreateDirectChat(db: SQLiteDatabase, name: String): Long {
    require(name in campusContacts)
    // CONFLICT_IGNORE returns -1 when the partial unique index rejects a repeated title, so the
    // existing chat's id is looked up instead.
    val inserted = db.insertWithOnConflict("chats", null, newChat(name, listOf(name), false), SQLiteDatabase.CONFLICT_IGNORE)
    if (inserted != -1L) return inserted
    return db.query("chats", arrayOf("id"), "title = ? AND group_chat = 0", arrayOf(name), null, null, null).use {
        // Throws IllegalStateException if the ignored insert left no matching direct chat.
        check(it.moveToFirst())
        it.getLong(0)
    }
}

internal fun insertGroupChat(db: SQLiteDatabase, title: String, members: List<String>): Long {
    val name = title.trim()
    // The title is trimmed before the 1 to 40 character check, and members are deduplicated in
    // order before storing.
    require(name.isNotEmpty() && name.length <= 40 && members.isNotEmpty() && members.all(campusContacts::contains))
    return db.insertOrThrow("chats", null, newChat(name, members.distinct(), true))
}

private fun newChat(title: String, members: List<String>, group: Boolean) =
    values {
        put("title", title)
        put("members", JSONArray(members).toString())
        // The Boolean is bound as 1 or 0, which the index condition group_chat = 0 and the
        // group_chat = 1 lookups depend on.
        put("group_chat", group)
        put("created", System.currentTimeMillis())
    }

internal fun insertChatMessage(
    db: SQLiteDatabase, chatId: Long, author: String, body: String,
    attachments: List<ChatAttachment>, created: Long, unread: Boolean = false
): Long =
    db.insertOrThrow("chat_messages", null, values {
        put("chat_id", chatId)
        put("author", author)
        put("body", body)
        put("created", created)
        put("unread", unread)
        // Each attachment becomes an object with key, name, mime and bytes; an empty list is
        // stored as an empty array, which satisfies the NOT NULL column.
        put("attachments", JSONArray().apply {
            attachments.forEach {
                put(JSONObject().apply {
                    put("key", it.key); put("name", it.name); put("mime", it.mime); put("bytes", it.bytes)
                })
            }
        }.toString())
    })

private fun Cursor.chatMessage() =
    ChatMessage(
        number("id"), string("author"), string("body"),
        JSONArray(string("attachments")).let { array ->
            List(array.length()) {
                val item = array.getJSONObject(it)
                // Cursor.chatMessage reads back the same four keys, and a missing key throws
                // JSONException.
                ChatAttachment(item.getString("key"), item.getString("name"), item.getString("mime"), item.getLong("bytes"))
            }
        },
        number("created")
    )

data class CampusGroup(val name: String, val members: List<String>)

data class ChatSummary(
    val id: Long,
    val title: String,
    val members: List<String>,
    val group: Boolean,
    val latest: ChatMessage?,
    val unread: Int,
    val pinned: Boolean,
    val muted: Boolean,
) {
    // A muted chat keeps its unread messages but raises no count or badge.
    val alerts: Int
        get() = if (muted) 0 else unread
}

data class ChatHistory(val messages: List<ChatMessage>, val hasMore: Boolean)

enum class AttachmentKind(val label: String) {
    IMAGE("图片"),
    VIDEO("视频"),
    FILE("文件"),
}

data class ChatAttachment(val key: String, val name: String, val mime: String, val bytes: Long) {
    val kind: AttachmentKind
        get() = when {
            mime.startsWith("image/") -> AttachmentKind.IMAGE
            mime.startsWith("video/") -> AttachmentKind.VIDEO
            else -> AttachmentKind.FILE
        }
}

data class ChatMessage(
    val id: Long,
    val author: String,
    val body: String,
    val attachments: List<ChatAttachment>,
    val createdAt: Long,
) {
    /**
     * Ownership is decided only by comparing the author name with MY_NICKNAME.
     */
    val own: Boolean
        get() = author == MY_NICKNAME

    // The inbox line: the text, else the first attachment as "[图片] name".
    val preview: String
        get() = body.ifBlank { attachments.firstOrNull()?.let { "[${it.kind.label}] ${it.name}" }.orEmpty() }

    /**
     * Month and day print without leading zeros and the hour in 24-hour form, using the device's
     * default time zone.
     */
    fun formattedTime(): String = SimpleDateFormat("M月d日 HH:mm", Locale.SIMPLIFIED_CHINESE).format(Date(createdAt))

    // The first attachment's file, shared with other apps through the FileProvider.
    fun fileUri(context: Context): Uri? = attachments.firstOrNull()?.let {
        ChatFiles(context).uri(it)
    }
}
