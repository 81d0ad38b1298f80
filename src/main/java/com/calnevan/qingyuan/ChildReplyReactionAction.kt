/*
 * Forwards a reaction picked on a child reply to the model, keyed by that child's id.
 */
package com.calnevan.qingyuan

internal class ChildReplyReactionAction(
    private val model: CampusModel,
    private val child: Reply
) : (ReplyReaction) -> Unit {
    override fun invoke(action: ReplyReaction) {
        model.reactToReply(child.id, action)
    }
}
