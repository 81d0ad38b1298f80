/*
 * No-argument callback that calls model.toggleLike with the captured post's id.
 */
package com.calnevan.qingyuan

internal class PostLikeToggle(
    private val model: CampusModel,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        model.toggleLike(post.id)
    }
}
