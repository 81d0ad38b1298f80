/*
 * Composable row content labelling a replies toggle from the captured open flag.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

private class ToggleRepliesLabel(
    private val opened: Boolean,
    private val nested: List<Reply>
) : @Composable RowScope.() -> Unit {
    @Composable
    override fun invoke(p1: RowScope) {
        // Closed with three nested replies shows 展开 3 条回复; opened shows 收起回复 whatever the count.
        Text(if (opened) "收起回复" else "展开 ${nested.size} 条回复")
    }
}
