/*
 * Reacts to each emitted EditorExit by popping the campus stack when an editor screen is on top,
 * then opening the published post if there is one.
 */
package com.calnevan.qingyuan

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.saveable.SaveableStateHolder
import kotlinx.coroutines.flow.FlowCollector

private class EditorExitCollector(
    private val openPost: (Long) -> Unit,
    private val stack: MutableState<List<String>>,
    private val screens: SaveableStateHolder,
    private val tab: MutableState<Tab>
) : FlowCollector<EditorExit> {
    override suspend fun emit(value: EditorExit) {
        val lastScreen = stack.value.lastOrNull()
        // Only the top entry is checked, so an empty stack or any other screen ignores the exit.
        if (lastScreen?.startsWith("editor") == true) {
            popCampusStack(screens, stack, tab)
            value.publishedPost?.let(openPost)
        }
    }
}
