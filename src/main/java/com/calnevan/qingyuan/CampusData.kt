package com.calnevan.qingyuan

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import org.json.JSONArray

internal const val SCHOOL_NAME = "青禾高中"
internal const val CAMPUS_GAME_TITLE = "周三下午有一场班级篮球赛"
internal const val MY_NICKNAME = "时雨"
internal const val TITLE_LIMIT = 40
internal const val BODY_LIMIT = 1000
internal const val PHOTO_LIMIT = 6

internal fun values(block: ContentValues.() -> Unit) = ContentValues().apply(block)

internal inline fun <T> SQLiteDatabase.transaction(block: SQLiteDatabase.() -> T): T {
    beginTransaction()
    return try {
        // If block throws, the transaction is never marked successful and endTransaction rolls it
        // back.
        block().also { setTransactionSuccessful() }
    } finally {
        endTransaction()
    }
}

internal inline fun <T> SQLiteDatabase.rows(table: String, order: String? = null, block: Cursor.() -> T): List<T> =
    query(table, null, null, null, null, null, order).use { cursor ->
        buildList { while (cursor.moveToNext()) add(cursor.block()) }
    }

/**
 * Throws IllegalArgumentException when the column is absent.
 */
private fun Cursor.column(name: String) = getColumnIndexOrThrow(name)
internal fun Cursor.string(name: String) = getString(column(name))
internal fun Cursor.nullableString(name: String) = column(name).let { index -> if (isNull(index)) null else getString(index) }
internal fun Cursor.number(name: String) = getLong(column(name))
internal fun Cursor.nullableNumber(name: String) = column(name).let { index -> if (isNull(index)) null else getLong(index) }
internal fun Cursor.integer(name: String) = getInt(column(name))
/**
 * Any non-zero value reads as true.
 */
internal fun Cursor.flag(name: String) = integer(name) != 0
/**
 * The column holds a JSON array of strings. A malformed value throws JSONException.
 */
internal fun Cursor.photos() = JSONArray(string("photos")).let { array -> List(array.length(), array::getString) }

enum class Room(val label: String, val description: String) {
    DAILY("日常生活", "校园里的新鲜事、求助和闲聊"),
    STUDY("学习交流", "作业讨论、资料分享和自习约伴"),
    LOST("失物招领", "丢了什么、捡到什么，都可以在这里说"),
    CLUB("社团活动", "社团招新、活动预告和现场分享"),
}

data class Post(
    val id: Long,
    val room: Room,
    val author: String,
    val title: String,
    val body: String,
    val photos: List<String>,
    val createdAt: Long,
    val likes: Int,
    val own: Boolean,
    val liked: Boolean,
    val saved: Boolean,
    val hidden: Boolean,
    val saves: Int = if (saved) 1 else 0,
)

enum class ReplyReaction { LIKE, DISLIKE }

data class Reply(
    val id: Long,
    val postId: Long,
    val author: String,
    val body: String,
    val createdAt: Long,
    val own: Boolean,
    val parentId: Long?,
    val likes: Int,
    val reaction: ReplyReaction? = null,
)

enum class NoticeType(val label: String) {
    REPLY("评论回复"),
    LIKE("点赞"),
    CAMPUS("校园通知"),
    SYSTEM("系统消息"),
}

data class Notice(
    val id: Long,
    val type: NoticeType,
    val title: String,
    val body: String,
    val createdAt: Long,
    val read: Boolean,
    val postId: Long?,
)

data class Draft(
    val room: Room? = null,
    val title: String = "",
    val body: String = "",
    val photos: List<String> = emptyList(),
)

class CampusData(
    val posts: List<Post>,
    val replies: Map<Long, List<Reply>>,
    val notices: List<Notice>,
    val chats: List<ChatSummary>,
    val draft: Draft?,
    val dark: Boolean,
) {
    // Hidden posts never reach a feed. A blank search matches everything; otherwise the trimmed
    // text must appear in the title or the body, ignoring case. posts is already newest first and
    // the popular sort is stable, so equal likes keep that order.
    fun feed(room: Room? = null, search: String? = null, popular: Boolean = false): List<Post> {
        val query = search?.trim().orEmpty()
        val visible = posts.filter { post ->
            !post.hidden && (room == null || post.room == room) &&
                    (query.isEmpty() || post.title.contains(query, true) || post.body.contains(query, true))
        }
        return if (popular) visible.sortedByDescending { it.likes } else visible
    }
}
