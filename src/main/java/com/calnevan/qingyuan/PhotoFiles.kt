package com.calnevan.qingyuan

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.util.UUID

/**
 * Photos picked for posts, copied into filesDir/photos. A post or draft names a photo by its file
 * name; server photos are https addresses and bundled ones are drawable names, so neither is a file
 * here.
 */
class PhotoFiles(private val context: Context) {
    private val folder: File
        get() = File(context.filesDir, "photos")

    // Throws when the uri cannot be read; importPhotos logs and skips such a photo.
    fun import(uri: Uri): String {
        val name = "${UUID.randomUUID()}.jpg"
        folder.mkdirs()
        copyPicked(context, uri, File(folder, name))
        return name
    }

    fun preview(name: String): Bitmap? = decodeLocalPhoto(File(folder, name), 1440)

    // Deletes every file that no post and not the draft names.
    fun prune(snapshot: CampusData) {
        val named = snapshot.posts.flatMapTo(HashSet()) { it.photos } + snapshot.draft?.photos.orEmpty()
        folder.listFiles()?.filter { it.name !in named }?.forEach { it.delete() }
    }
}
