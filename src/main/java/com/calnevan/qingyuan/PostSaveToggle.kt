/*
 * No-argument callback that calls model.toggleSaved with the captured post's id.
 */
package com.calnevan.qingyuan

internal class PostSaveToggle(
    private val model: CampusModel,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        model.toggleSaved(post.id)
    }
}
