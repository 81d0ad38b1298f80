/*
 * Click handler that makes a top-level reply the reply target and opens the composer while
 * comments are open.
 */
package com.calnevan.qingyuan

import androidx.compose.runtime.MutableState

internal class ReplyClickAction(
    private val model: CampusModel,
    private val reply: Reply,
    private val replyTargetState: MutableState<Long?>,
    private val composingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // A null operations object is treated as open.
        if (model.operations?.commentsOpen == false) {
            model.showFeedback("当前暂停评论")
            return
        }
        replyTargetState.value = reply.id
        composingState.value = true
    }
}
