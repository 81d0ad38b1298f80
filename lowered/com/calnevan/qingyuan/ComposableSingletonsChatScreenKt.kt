/*
 * Keeps two chat-screen labels as lambdas built once: a "load earlier messages" row label and a
 * "copy" text. The getters return the same instance on every call.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas used by the chat screen.
object `ComposableSingletons$ChatScreenKt` {
    private val `lambda$1864461685`: @Composable RowScope.() -> Unit = {
        val str = "加载更早消息"
        Text(text = str)
    }

    private val `lambda$1192662907`: @Composable () -> Unit = {
        Text(text = "复制")
    }

    fun `getLambda$1864461685$app`(): @Composable RowScope.() -> Unit {
        return `lambda$1864461685`
    }

    fun `getLambda$1192662907$app`(): @Composable () -> Unit {
        return `lambda$1192662907`
    }
}
