/*
 * No-argument callback passing the captured post's id to openComments.
 */
package com.calnevan.qingyuan

internal class PostCommentsAction(
    private val openComments: (Long) -> Unit,
    private val post: Post,
) : () -> Unit {
    override fun invoke() {
        openComments(post.id)
    }
}
