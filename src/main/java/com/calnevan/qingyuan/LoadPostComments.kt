package com.calnevan.qingyuan

/**
 * Delegates to model.loadComments and suspends for as long as that call does.
 */
suspend fun loadPostComments(model: CampusModel, id: Long) {
    model.loadComments(id)
}
