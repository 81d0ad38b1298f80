/*
 * No-argument callback that hands the captured post's id to openPost.
 */
package com.calnevan.qingyuan

internal class PostOpenAction(
    private val openPost: (Long) -> Unit,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        openPost(post.id)
    }
}
