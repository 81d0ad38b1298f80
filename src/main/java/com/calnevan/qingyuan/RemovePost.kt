/*
 * Removes a post by id through the online service, sending the given token.
 */
package com.calnevan.qingyuan

internal suspend fun removePost(id: Long, token: String) {
    CampusOnline.remove("posts/$id/remove/", token)
}
