/*
 * Sends a reaction on this reply to the model, identified by the reply's id.
 */
package com.calnevan.qingyuan

internal class ReplyReactionAction(private val model: CampusModel, private val reply: Reply) :
    (ReplyReaction) -> Unit {
    override fun invoke(action: ReplyReaction) {
        model.reactToReply(reply.id, action)
    }
}
