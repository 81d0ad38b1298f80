/*
 * Holds fixed pieces of campus-screen UI as composable lambdas that are built once in a singleton
 * object. They cover a search hint and a search icon, a post label, a related-posts link, delete
 * and cancel labels, and the title and body of a draft-deletion dialog. Each lambda sits in a
 * private property and is reached only through a public getter. Every call therefore returns the
 * same instance, and no new lambda is made per composition. The getters take no arguments and
 * share no mutable state, so they can be called in any order.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Shared composable lambdas used by the campus screens.
object `ComposableSingletons$CampusScreensKt` {
    /**
     * Hint text meaning "search title or body".
     */
    private val `lambda$1292153880`: @Composable () -> Unit = {
        Text(text = "搜索标题或正文")
    }

    private val `lambda$-432688358`: @Composable () -> Unit = {
        CampusIcon(Glyph.SEARCH, MaterialTheme.colorScheme.onSurfaceVariant)
    }

    /**
     * Row content for the post action: the PLUS icon in the primary color comes first, then the
     * "post" label, moved 4.dp to the start so the two do not touch.
     */
    private val `lambda$851856020`: @Composable RowScope.() -> Unit = {
        CampusIcon(Glyph.PLUS, MaterialTheme.colorScheme.primary, 18.dp)
        Text(text = "发帖", modifier = Modifier.padding(start = 4.dp))
    }

    /**
     * This row puts the "view related posts" text first and the NEXT icon after it, the reverse of
     * the post action.
     */
    private val `lambda$1539235347`: @Composable RowScope.() -> Unit = {
        val str = "查看相关帖子"
        Text(text = str)
        CampusIcon(Glyph.NEXT, MaterialTheme.colorScheme.primary, 18.dp)
    }

    private val `lambda$-317438953`: @Composable RowScope.() -> Unit = {
        val str = "删除"
        Text(text = str)
    }

    private val `lambda$46027545`: @Composable RowScope.() -> Unit = {
        val str = "取消"
        Text(text = str)
    }

    private val `lambda$-17744497`: @Composable RowScope.() -> Unit = {
        val str = "删除草稿"
        Text(text = str)
    }

    private val `lambda$340811394`: @Composable RowScope.() -> Unit = {
        val str = "继续编辑"
        Text(text = str)
    }

    /**
     * Dialog title asking whether to delete this draft; the lambda below warns that the draft's
     * text and photos cannot be recovered.
     */
    private val `lambda$1013753118`: @Composable () -> Unit = {
        Text(text = "删除这份草稿？")
    }

    private val `lambda$1195486367`: @Composable () -> Unit = {
        Text(text = "删除后，草稿中的文字和照片将无法恢复。")
    }

    /**
     * Getter names put an underscore where the property name has a leading minus, so this getter
     * returns lambda$-17744497.
     */
    fun `getLambda$_17744497$app`(): @Composable RowScope.() -> Unit {
        return `lambda$-17744497`
    }

    fun `getLambda$_317438953$app`(): @Composable RowScope.() -> Unit {
        return `lambda$-317438953`
    }

    fun `getLambda$_432688358$app`(): @Composable () -> Unit {
        return `lambda$-432688358`
    }

    fun `getLambda$1013753118$app`(): @Composable () -> Unit {
        return `lambda$1013753118`
    }

    fun `getLambda$1195486367$app`(): @Composable () -> Unit {
        return `lambda$1195486367`
    }

    fun `getLambda$1292153880$app`(): @Composable () -> Unit {
        return `lambda$1292153880`
    }

    fun `getLambda$1539235347$app`(): @Composable RowScope.() -> Unit {
        return `lambda$1539235347`
    }

    fun `getLambda$340811394$app`(): @Composable RowScope.() -> Unit {
        return `lambda$340811394`
    }

    fun `getLambda$46027545$app`(): @Composable RowScope.() -> Unit {
        return `lambda$46027545`
    }

    fun `getLambda$851856020$app`(): @Composable RowScope.() -> Unit {
        return `lambda$851856020`
    }
}
