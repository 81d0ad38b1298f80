/*
 * Adds or removes a reply's id in the shared expanded list, depending on the opened flag captured
 * at creation.
 */
package com.calnevan.qingyuan

import androidx.compose.runtime.MutableState

internal class ToggleExpandedAction(
    private val opened: Boolean,
    private val reply: Reply,
    private val expandedState: MutableState<List<Long>>
) : () -> Unit {
    override fun invoke() {
        // Builds a new list; with [1, 2], closed reply 3 gives [1, 2, 3] and opened reply 2 gives
        // [1].
        expandedState.value = if (opened) expandedState.value - reply.id else expandedState.value + reply.id
    }
}
