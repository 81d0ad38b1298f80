package com.calnevan.qingyuan

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import java.io.File
import java.io.FileNotFoundException
import java.util.UUID

/**
 * Chat attachments, copied into filesDir/chat under a random key that keeps the name's extension, so
 * the FileProvider answers the file's type. The message keeps the key with the original name, type
 * and size.
 */
class ChatFiles(private val context: Context) {
    fun file(attachment: ChatAttachment): File = File(File(context.filesDir, "chat"), attachment.key)

    // The attachment's address for other apps, through the app's FileProvider.
    fun uri(attachment: ChatAttachment): Uri = FileProvider.getUriForFile(context, "${context.packageName}.files", file(attachment))

    fun import(uri: Uri): ChatAttachment {
        val name = attachmentName(context, uri)
        val key = "${UUID.randomUUID()}.${name.substringAfterLast('.', "bin")}"
        val folder = File(context.filesDir, "chat").apply { mkdirs() }
        val bytes = copyPicked(context, uri, File(folder, key))
        val mime = context.contentResolver.getType(uri) ?: "application/octet-stream"
        return ChatAttachment(key, name, mime, bytes)
    }
}

// Copies picked content into the app's file; throws when the uri cannot be read.
internal fun copyPicked(context: Context, uri: Uri, file: File): Long {
    val input = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
    return input.use { source -> file.outputStream().use { source.copyTo(it) } }
}

// The provider's display name, else the last path segment, else "附件".
fun attachmentName(context: Context, uri: Uri): String =
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
        if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
    } ?: uri.lastPathSegment ?: "附件"
