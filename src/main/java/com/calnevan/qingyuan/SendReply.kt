/*
 * Builds a reply body with the trimmed text, submits it off the main thread on the IO dispatcher,
 * then reports the new id. A "pending" status shows a feedback message; any other status reloads
 * the post's replies.
 */
package com.calnevan.qingyuan

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal suspend fun sendReply(
    model: CampusModel,
    token: String,
    text: String,
    parentId: Long?,
    onSent: (Long) -> Unit,
    postId: Long
) {
    val body = JSONObject().put("body", text.trim())
    // parent_id is added only when a parent is given, so top-level replies omit it.
    if (parentId != null) body.put("parent_id", parentId)
    val result = withContext(Dispatchers.IO) { submitReply(postId, token, body) }
    onSent(result.getLong("id"))
    if (result.getString("status") == "pending") model.showFeedback("评论已提交，审核通过后显示") else model.loadReplies(postId)
}
