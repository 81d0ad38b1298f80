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

private inline fun <T> SQLiteDatabase.transaction(block: SQLiteDatabase.() -> T): T {
    beginTransaction()
    return try {
        // If block throws, the transaction is never marked successful and endTransaction rolls it
        // back.
        block().also { setTransactionSuccessful() }
    } finally {
        endTransaction()
    }
}

private inline fun <T> SQLiteDatabase.rows(table: String, order: String? = null, block: Cursor.() -> T): List<T> =
    query(table, null, null, null, null, null, order).use { cursor ->
        buildList { while (cursor.moveToNext()) add(cursor.block()) }
    }

/**
 * Throws IllegalArgumentException when the column is absent.
 */
private fun Cursor.column(name: String) = getColumnIndexOrThrow(name)
internal fun Cursor.string(name: String) = getString(column(name))
private fun Cursor.nullableString(name: String) = column(name).let { index -> if (isNull(index)) null else getString(index) }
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
private fun Cursor.photos() = JSONArray(string("photos")).let { array -> List(array.length(), array::getString) }
