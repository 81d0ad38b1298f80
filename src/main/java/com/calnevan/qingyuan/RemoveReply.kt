/*
 * Removes a comment by id through the online service, sending the given token.
 */
package com.calnevan.qingyuan

internal suspend fun removeReply(id: Long, token: String) {
    CampusOnline.remove("comments/$id/remove/", token)
}
