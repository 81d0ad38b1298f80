/*
 * Loads a post's replies through CampusOnline's comments call, keyed by post id and optional
 * account id.
 */
package com.calnevan.qingyuan

suspend fun fetchReplies(postId:Long,accountId:Long?):List<Reply> =CampusOnline.comments(postId,accountId)
