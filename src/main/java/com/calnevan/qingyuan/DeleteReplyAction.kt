/*
 * Stores this reply's id as the pending deletion target in shared state, overwriting any earlier
 * one.
 */
package com.calnevan.qingyuan

import androidx.compose.runtime.MutableState

internal class DeleteReplyAction(
    private val reply: Reply,
    private val replyToDeleteState: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        replyToDeleteState.value = reply.id
    }
}
