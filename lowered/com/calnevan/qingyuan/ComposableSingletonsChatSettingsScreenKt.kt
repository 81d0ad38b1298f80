/*
 * Provides chat-settings labels as lambdas built once and returned unchanged by getters. They
 * cover a clear-history confirmation title and its warning, an "all" label, a hint for searching
 * messages or file names, and cancel and done row labels.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the chat settings screen.
object `ComposableSingletons$ChatSettingsScreenKt` {
    private val `lambda$-683166500`: @Composable () -> Unit = {
        Text(text = "清空聊天记录？")
    }

    /**
     * Warning that this conversation's messages and attachments are removed from the current
     * device and cannot be restored.
     */
    private val `lambda$-433888099`: @Composable () -> Unit = {
        Text(text = "此会话中的消息和附件将从当前设备删除，无法恢复。")
    }

    private val `lambda$1076461134`: @Composable () -> Unit = {
        Text(text = "全部")
    }

    private val `lambda$1183007486`: @Composable () -> Unit = {
        Text(text = "搜索消息或文件名")
    }

    private val `lambda$1231616407`: @Composable RowScope.() -> Unit = {
        val str = "取消"
        Text(text = str)
    }

    private val `lambda$-250312147`: @Composable RowScope.() -> Unit = {
        val str = "完成"
        Text(text = str)
    }

    /**
     * Returns the "done" label; the minus in the property name becomes an underscore in the getter
     * name.
     */
    fun `getLambda$_250312147$app`(): @Composable RowScope.() -> Unit {
        return `lambda$-250312147`
    }

    fun `getLambda$_433888099$app`(): @Composable () -> Unit {
        return `lambda$-433888099`
    }

    fun `getLambda$_683166500$app`(): @Composable () -> Unit {
        return `lambda$-683166500`
    }

    fun `getLambda$1076461134$app`(): @Composable () -> Unit {
        return `lambda$1076461134`
    }

    fun `getLambda$1183007486$app`(): @Composable () -> Unit {
        return `lambda$1183007486`
    }

    fun `getLambda$1231616407$app`(): @Composable RowScope.() -> Unit {
        return `lambda$1231616407`
    }
}
