/*
 * Imports at most `remaining` photo URIs, in list order, and returns the stored paths of the
 * imports that succeed.
 */
package com.calnevan.qingyuan

import android.net.Uri

internal suspend fun importPhotos(
    model: CampusModel,
    uris: List<Uri>,
    remaining: Int
): List<String> {
    val results = mutableListOf<String>()
    for (uri in uris.take(remaining)) {
        // A failed import is logged and skipped, so the remaining URIs are still tried.
        val path = try { model.photos.import(uri) } catch (error: Exception) { model.log(error); null }
        if (path != null) results += path
    }
    return results
}
