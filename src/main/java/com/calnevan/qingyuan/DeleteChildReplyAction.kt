/*
 * Marks a child reply for deletion by storing its id in shared state, replacing any earlier
 * pending id.
 */
package com.calnevan.qingyuan

import androidx.compose.runtime.MutableState

internal class DeleteChildReplyAction(
    private val child: Reply,
    private val replyToDeleteState: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        replyToDeleteState.value = child.id
    }
}
