/*
 * Posts a reply body to the post's comments endpoint and returns the service's JSON response.
 */
package com.calnevan.qingyuan

import org.json.JSONObject

internal suspend fun submitReply(postId: Long, token: String, body: JSONObject): JSONObject =
    CampusOnline.write("posts/$postId/comments/", token, body)
