package com.calnevan.qingyuan

/**
 * Delegates to model.loadReplies and suspends for as long as that call does.
 */
suspend fun loadPostComments(model: CampusModel, id: Long) {
    model.loadReplies(id)
}
