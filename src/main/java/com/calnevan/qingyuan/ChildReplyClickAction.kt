/*
 * Click handler that targets a child reply and opens the composer, unless the model reports
 * comments closed.
 */
package com.calnevan.qingyuan

import androidx.compose.runtime.MutableState

internal class ChildReplyClickAction(
    private val model: CampusModel,
    private val child: Reply,
    private val replyTargetState: MutableState<Long?>,
    private val composingState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Only an explicit false stops here; null operations counts as open.
        if (model.operations?.commentsOpen == false) {
            model.showFeedback("当前暂停评论")
            return
        }
        replyTargetState.value = child.id
        composingState.value = true
    }
}
