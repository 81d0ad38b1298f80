/*
 * The app's local database. Posts, replies, notices, the draft, settings and chats live in one
 * SQLite file. Server posts keep their positive ids; posts and replies made on this device (the
 * seeds and local replies) count down from -1, so the two never collide. Every method runs on the
 * calling thread; the model calls them off the main thread.
 */
package com.calnevan.qingyuan

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONArray

class CampusStore(context: Context) : SQLiteOpenHelper(context, "qingyuan.db", null, 1) {

    // chat_messages deletes its rows with their chat through ON DELETE CASCADE.
    override fun onConfigure(db: SQLiteDatabase) {
        db.setForeignKeyConstraintsEnabled(true)
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE posts (
                id INTEGER PRIMARY KEY, room TEXT NOT NULL, author TEXT NOT NULL, title TEXT NOT NULL,
                body TEXT NOT NULL, photos TEXT NOT NULL, created INTEGER NOT NULL, likes INTEGER NOT NULL,
                own INTEGER NOT NULL, liked INTEGER NOT NULL, saved INTEGER NOT NULL, hidden INTEGER NOT NULL,
                online INTEGER NOT NULL
            )
            """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE replies (
                id INTEGER PRIMARY KEY, post_id INTEGER NOT NULL, author TEXT NOT NULL, body TEXT NOT NULL,
                created INTEGER NOT NULL, own INTEGER NOT NULL, parent_id INTEGER, likes INTEGER NOT NULL,
                reaction TEXT
            )
            """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE notices (
                id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, title TEXT NOT NULL, body TEXT NOT NULL,
                created INTEGER NOT NULL, read INTEGER NOT NULL, post_id INTEGER
            )
            """.trimIndent()
        )
        db.execSQL("CREATE TABLE drafts (room TEXT, title TEXT NOT NULL, body TEXT NOT NULL, photos TEXT NOT NULL)")
        db.execSQL("CREATE TABLE settings (name TEXT PRIMARY KEY, value TEXT NOT NULL)")
        createChatTables(db)
        // The given chats table has no pinned or muted columns; the seeded chats take the defaults.
        db.execSQL("ALTER TABLE chats ADD COLUMN pinned INTEGER NOT NULL DEFAULT 0")
        db.execSQL("ALTER TABLE chats ADD COLUMN muted INTEGER NOT NULL DEFAULT 0")
        seed(db)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    fun snapshot(): CampusData {
        val db = writableDatabase
        return CampusData(
            posts = db.rows("posts", "created DESC, id DESC") { post() },
            replies = db.rows("replies", "created ASC, id ASC") { reply() }.groupBy { it.postId },
            notices = db.rows("notices", "created DESC, id DESC") { notice() },
            chats = readChats(db),
            draft = db.rows("drafts") {
                Draft(nullableString("room")?.let(Room::valueOf), string("title"), string("body"), photos())
            }.firstOrNull(),
            dark = setting("dark") == "1",
        )
    }

    // The table holds at most one row: saving replaces it and null removes it.
    fun saveDraft(draft: Draft?) {
        writableDatabase.transaction {
            delete("drafts", null, null)
            if (draft != null) {
                insertOrThrow("drafts", null, values {
                    put("room", draft.room?.name)
                    put("title", draft.title)
                    put("body", draft.body)
                    put("photos", JSONArray(draft.photos).toString())
                })
            }
        }
    }

    fun setDark(dark: Boolean) = putSetting("dark", if (dark) "1" else "0")

    fun shownAnnouncement(): String? = setting("announcement")

    fun setShownAnnouncement(revision: String) = putSetting("announcement", revision)

    // Online posts missing from the list are gone from the server, and their replies go with
    // them. Seed posts are not online and stay.
    fun replaceOnlinePosts(posts: List<Post>) {
        writableDatabase.transaction {
            val kept = posts.mapTo(HashSet()) { it.id }
            query("posts", arrayOf("id"), "online = 1", null, null, null, null).use { cursor ->
                buildList { while (cursor.moveToNext()) add(cursor.getLong(0)) }
            }.filterNot(kept::contains).forEach { delete("posts", "id = ?", arrayOf(it.toString())) }
            delete("replies", "post_id NOT IN (SELECT id FROM posts)", null)
            posts.forEach { upsertOnline(it) }
        }
    }

    fun putOnlinePost(post: Post) {
        writableDatabase.upsertOnline(post)
    }

    fun toggleLike(id: Long) {
        // SET expressions read the old row, so likes moves by the liked value before the flip.
        writableDatabase.execSQL(
            "UPDATE posts SET likes = MAX(0, likes + CASE liked WHEN 0 THEN 1 ELSE -1 END), liked = 1 - liked WHERE id = ?",
            arrayOf(id)
        )
    }

    fun toggleSaved(id: Long) {
        writableDatabase.execSQL("UPDATE posts SET saved = 1 - saved WHERE id = ?", arrayOf(id))
    }

    fun setHidden(id: Long, hidden: Boolean) {
        writableDatabase.update("posts", values { put("hidden", hidden) }, "id = ?", arrayOf(id.toString()))
    }

    fun deletePost(id: Long) {
        writableDatabase.transaction {
            delete("replies", "post_id = ?", arrayOf(id.toString()))
            delete("posts", "id = ?", arrayOf(id.toString()))
        }
    }

    // The server knows nothing of reactions, so each stored reaction is carried over by reply id.
    fun replaceReplies(postId: Long, replies: List<Reply>) {
        writableDatabase.transaction {
            val reactions = query(
                "replies", arrayOf("id", "reaction"), "post_id = ? AND reaction IS NOT NULL",
                arrayOf(postId.toString()), null, null, null
            ).use { cursor ->
                buildMap { while (cursor.moveToNext()) put(cursor.getLong(0), ReplyReaction.valueOf(cursor.getString(1))) }
            }
            delete("replies", "post_id = ?", arrayOf(postId.toString()))
            // Nor does it count this device's like, so a kept like is added back.
            replies.forEach {
                val reaction = reactions[it.id]
                insertReply(it.copy(postId = postId, likes = it.likes + if (reaction == ReplyReaction.LIKE) 1 else 0, reaction = reaction))
            }
        }
    }

    fun addReply(postId: Long, parentId: Long?, body: String): Long =
        writableDatabase.transaction {
            val id = nextLocalId("replies")
            insertReply(Reply(id, postId, MY_NICKNAME, body, System.currentTimeMillis(), true, parentId, 0))
            id
        }

    // Choosing the current reaction again clears it. Only LIKE counts toward likes.
    fun react(replyId: Long, reaction: ReplyReaction) {
        writableDatabase.transaction {
            val current = query("replies", arrayOf("reaction"), "id = ?", arrayOf(replyId.toString()), null, null, null)
                .use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) ?: "" else null }
                ?: return@transaction
            val next = reaction.name.takeIf { it != current }
            val change = (if (next == ReplyReaction.LIKE.name) 1 else 0) - (if (current == ReplyReaction.LIKE.name) 1 else 0)
            execSQL(
                "UPDATE replies SET reaction = ?, likes = MAX(0, likes + ?) WHERE id = ?",
                arrayOf<Any?>(next, change, replyId)
            )
        }
    }

    // Removes the reply together with every reply below it.
    fun deleteReply(id: Long) {
        writableDatabase.execSQL(
            """
            DELETE FROM replies WHERE id IN (
                WITH RECURSIVE tree(id) AS (
                    SELECT ? UNION SELECT r.id FROM replies r JOIN tree ON r.parent_id = tree.id
                )
                SELECT id FROM tree
            )
            """.trimIndent(),
            arrayOf(id)
        )
    }

    // An id marks that one notice; otherwise a type marks all of that type; neither marks all.
    fun markRead(id: Long?, type: NoticeType?) {
        val read = values { put("read", true) }
        when {
            id != null -> writableDatabase.update("notices", read, "id = ?", arrayOf(id.toString()))
            type != null -> writableDatabase.update("notices", read, "type = ?", arrayOf(type.name))
            else -> writableDatabase.update("notices", read, null, null)
        }
    }

    fun directChat(name: String): Long = findOrCreateDirectChat(writableDatabase, name)

    fun groupChat(group: CampusGroup): Long =
        writableDatabase.let { db -> findGroupId(db, group.name) ?: insertGroupChat(db, group.name, group.members) }

    fun createGroup(name: String, members: List<String>): Long = insertGroupChat(writableDatabase, name, members)

    fun pinChat(id: Long, pinned: Boolean) {
        writableDatabase.update("chats", values { put("pinned", pinned) }, "id = ?", arrayOf(id.toString()))
    }

    fun muteChat(id: Long, muted: Boolean) {
        writableDatabase.update("chats", values { put("muted", muted) }, "id = ?", arrayOf(id.toString()))
    }

    // A blank search reads every message of the chat, so their attachments can be handed back.
    fun clearChat(id: Long): List<ChatAttachment> =
        writableDatabase.transaction {
            val attachments = readConversationMatches(this, id, "").flatMap { it.attachments }
            delete("chat_messages", "chat_id = ?", arrayOf(id.toString()))
            attachments
        }

    fun chatHistory(chatId: Long, limit: Int): ChatHistory = readChatMessages(writableDatabase, chatId, limit)

    fun searchChat(chatId: Long, query: String): List<ChatMessage> =
        readConversationMatches(writableDatabase, chatId, query)

    fun addChatMessage(chatId: Long, body: String, attachments: List<ChatAttachment>): Long =
        insertChatMessage(writableDatabase, chatId, MY_NICKNAME, body, attachments, System.currentTimeMillis())

    fun markChatRead(chatId: Long) {
        writableDatabase.update(
            "chat_messages", values { put("unread", false) }, "chat_id = ? AND unread = 1", arrayOf(chatId.toString())
        )
    }

    private fun setting(name: String): String? =
        writableDatabase.query("settings", arrayOf("value"), "name = ?", arrayOf(name), null, null, null)
            .use { if (it.moveToFirst()) it.getString(0) else null }

    private fun putSetting(name: String, value: String) {
        writableDatabase.insertWithOnConflict(
            "settings", null, values { put("name", name); put("value", value) }, SQLiteDatabase.CONFLICT_REPLACE
        )
    }
}

// A known post keeps its local liked, saved and hidden flags; everything else follows the server.
private fun SQLiteDatabase.upsertOnline(post: Post) {
    if (update("posts", postValues(post, online = true), "id = ?", arrayOf(post.id.toString())) == 0) {
        insertPost(post, online = true)
    } else {
        // The server does not count this device's like, so a kept like is added back.
        execSQL("UPDATE posts SET likes = likes + liked WHERE id = ?", arrayOf(post.id))
    }
}

private fun SQLiteDatabase.insertPost(post: Post, online: Boolean) {
    insertOrThrow("posts", null, postValues(post, online).apply {
        put("liked", post.liked)
        put("saved", post.saved)
        put("hidden", post.hidden)
    })
}

// Every column but the local liked, saved and hidden flags.
private fun postValues(post: Post, online: Boolean) = values {
    put("id", post.id)
    put("room", post.room.name)
    put("author", post.author)
    put("title", post.title)
    put("body", post.body)
    put("photos", JSONArray(post.photos).toString())
    put("created", post.createdAt)
    put("likes", post.likes)
    put("own", post.own)
    put("online", online)
}

private fun SQLiteDatabase.insertReply(reply: Reply) {
    insertOrThrow("replies", null, values {
        put("id", reply.id)
        put("post_id", reply.postId)
        put("author", reply.author)
        put("body", reply.body)
        put("created", reply.createdAt)
        put("own", reply.own)
        put("parent_id", reply.parentId)
        put("likes", reply.likes)
        put("reaction", reply.reaction?.name)
    })
}

// Local rows count down from -1, below the smallest id so far.
private fun SQLiteDatabase.nextLocalId(table: String): Long =
    query(table, arrayOf("MIN(id)"), null, null, null, null, null).use { cursor ->
        cursor.moveToFirst()
        minOf(0, cursor.getLong(0)) - 1
    }

private fun Cursor.post() = Post(
    number("id"), Room.valueOf(string("room")), string("author"), string("title"), string("body"), photos(),
    number("created"), integer("likes"), flag("own"), flag("liked"), flag("saved"), flag("hidden"),
)

private fun Cursor.reply() = Reply(
    number("id"), number("post_id"), string("author"), string("body"), number("created"), flag("own"),
    nullableNumber("parent_id"), integer("likes"), nullableString("reaction")?.let(ReplyReaction::valueOf),
)

private fun Cursor.notice() = Notice(
    number("id"), NoticeType.valueOf(string("type")), string("title"), string("body"), number("created"),
    flag("read"), nullableNumber("post_id"),
)

private const val MINUTE = 60_000L
private const val HOUR = 60 * MINUTE

// First-start content: one or more posts in every room, each room's voice from campusContacts,
// one post of the user's own, a few replies (one nested) and a notice of every type.
private fun seed(db: SQLiteDatabase) {
    val now = System.currentTimeMillis()
    val (xiaoman, shancha, fengchuiguo, youzi, qingtai) = campusContacts
    val amo = campusContacts[5]
    listOf(
        Post(-1, Room.CLUB, qingtai, "摄影社周五开放体验", "周五放学后在教学楼连廊集合，社里准备了几台相机，没有设备带手机也可以，一起拍拍校园的光影。", listOf("campus_courtyard"), now - 40 * MINUTE, 18, false, false, false, false),
        Post(-2, Room.DAILY, fengchuiguo, CAMPUS_GAME_TITLE, "高二（3）班对高二（5）班，放学后东边球场见，欢迎大家来加油！", emptyList(), now - 2 * HOUR, 26, false, false, false, false),
        Post(-3, Room.STUDY, shancha, "数学周测错题整理", "把这次周测的函数和数列错题整理成了一份笔记，思路都写在旁边，需要的同学晚自习来三楼找我。", emptyList(), now - 5 * HOUR, 12, false, false, false, false),
        Post(-4, Room.LOST, youzi, "操场看台捡到一把蓝色雨伞", "早上在操场看台捡到一把蓝色折叠伞，已经交到一楼门卫室，失主记得去领。", emptyList(), now - 24 * HOUR, 5, false, false, false, false),
        Post(-5, Room.DAILY, MY_NICKNAME, "食堂二楼的新窗口", "今天试了二楼新开的面食窗口，牛肉面分量很足，推荐给大家。", emptyList(), now - 26 * HOUR, 9, true, false, false, false),
        Post(-6, Room.STUDY, amo, "晚自习前的英语听力互助", "每周二、周四晚自习前十分钟，在${SCHOOL_NAME}三楼小教室一起练听力，想加入的同学留言。", emptyList(), now - 48 * HOUR, 7, false, false, false, false),
    ).forEach { db.insertPost(it, online = false) }
    listOf(
        Reply(-1, -2, xiaoman, "我们班也去，给三班加油！", now - 100 * MINUTE, false, null, 3),
        Reply(-2, -2, shancha, "一起去，记得带水。", now - 90 * MINUTE, false, -1, 1),
        Reply(-3, -5, shancha, "看起来不错，明天中午去试试。", now - 3 * HOUR, false, null, 2),
        Reply(-4, -1, youzi, "没有相机也可以去吗？", now - 30 * MINUTE, false, null, 0),
    ).forEach { db.insertReply(it) }
    listOf(
        Notice(0, NoticeType.REPLY, "$shancha 评论了你的帖子", "看起来不错，明天中午去试试。", now - 3 * HOUR, false, -5),
        Notice(0, NoticeType.LIKE, "$youzi 赞了你的帖子", "食堂二楼的新窗口", now - 4 * HOUR, false, -5),
        Notice(0, NoticeType.CAMPUS, "本周五下午大扫除", "周五第七节课为全校大扫除时间，请各班提前安排值日分工。", now - 6 * HOUR, false, null),
        Notice(0, NoticeType.CAMPUS, "图书馆延长开放时间", "期中考试前两周，图书馆晚间开放到九点半。", now - 48 * HOUR, true, null),
        Notice(0, NoticeType.SYSTEM, "欢迎来到${SCHOOL_NAME}校园墙", "在这里分享校园生活，发帖前请阅读社区公约，文明交流。", now - 72 * HOUR, true, null),
    ).forEach { notice ->
        db.insertOrThrow("notices", null, values {
            put("type", notice.type.name)
            put("title", notice.title)
            put("body", notice.body)
            put("created", notice.createdAt)
            put("read", notice.read)
            put("post_id", notice.postId)
        })
    }
}
