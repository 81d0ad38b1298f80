/*
 * Holds fixed pieces of inbox-screen UI as composable lambdas that are created once, when the
 * object is first accessed, and shared by reference across every composition. Four are lazy-list
 * items. Two of these show EmptyCampus with a title and a Glyph, one for an empty conversation
 * list and one for a search with no matches. The other two are padded section headers for
 * classmates and group chats. The rest are labels for mark all read, a search hint, join, create
 * and a group chat name, plus one lambda that draws nothing. Each lambda records source
 * information, lets the composer skip it when its changed flags allow, and brackets its output
 * with trace events only while tracing is on.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Cached composable lambdas used by InboxScreen.
object `ComposableSingletons$InboxScreenKt` {
    /**
     * List-item content reading 还没有会话 (no conversations yet) with the MESSAGE glyph. The
     * LazyItemScope receiver lets it be passed where a lazy list expects item content, but the
     * body never reads it.
     */
    internal val `lambda$1454260419`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1454260419, false) { itemScope: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C114@5599L42:InboxScreen.kt#pl5njn")
            // For the scoped lambdas, bit 4 set with bit 0 clear (changed & 0x11 == 0x10) is the
            // only pattern that makes the first argument false. For example, changed = 0x12 masks
            // to 0x10 and may skip, while changed = 0x13 masks to 0x11 and runs.
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1454260419,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$1454260419.<anonymous> (InboxScreen.kt:114)"
                    )
                }
                // EmptyCampus is called with only a title and a glyph, so any further parameters
                // it declares must have defaults for this call to compile.
                EmptyCampus(
                    title = "还没有会话",
                    glyph = Glyph.MESSAGE
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Text-button content reading 全已读 (mark all read). The RowScope receiver matches the button
     * content slot and is not read.
     */
    internal val `lambda$-1907129857`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1907129857, false) { textButtonScope: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C134@6345L11:InboxScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1907129857,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$-1907129857.<anonymous> (InboxScreen.kt:134)"
                    )
                }
                Text(
                    text = "全已读"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Hint text 搜索昵称或群名 (search nickname or group name). It is a receiver-less Function2, so it
     * uses the two-bit check rather than the 0x11 one.
     */
    internal val `lambda$-53182428`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-53182428, false) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C246@12007L15:InboxScreen.kt#pl5njn")
            // changed & 0x3 equals 2 only when bit 1 is set and bit 0 is clear. For example,
            // changed = 6 gives 2 and may skip, while changed = 7 gives 3 and the body runs.
            if (!composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -53182428,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$-53182428.<anonymous> (InboxScreen.kt:246)"
                    )
                }
                Text(
                    text = "搜索昵称或群名"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * List-item content reading 没有找到好友或群 (no friends or groups found) with the SEARCH glyph. It
     * makes the same EmptyCampus call as the no-conversations item and differs only in its title
     * and glyph.
     */
    internal val `lambda$875005370`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(875005370, false) { itemScope: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C252@12306L44:InboxScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        875005370,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$875005370.<anonymous> (InboxScreen.kt:252)"
                    )
                }
                // Both arguments are constants, so the item looks the same every time it is shown.
                EmptyCampus(
                    title = "没有找到好友或群",
                    glyph = Glyph.SEARCH
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Section header item reading 同学 (classmates). Unlike the plain labels, it sets its own
     * padding and typography, so it does not rely on the caller to space or style it.
     */
    internal val `lambda$1343978737`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1343978737, false) { itemScope: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C255@12517L10,255@12429L110:InboxScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1343978737,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$1343978737.<anonymous> (InboxScreen.kt:255)"
                    )
                }
                // The padding gives 16 dp at start and end and 8 dp above and below.
                // MaterialTheme.typography is read from the current composition, so the header
                // follows whatever titleSmall style the enclosing theme defines.
                Text(
                    text = "同学",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.titleSmall
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Header item reading 群聊 (group chats). It is built exactly like the classmates header, so the
     * two sections share the same spacing and style.
     */
    internal val `lambda$-787686350`: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(-787686350, false) { itemScope: LazyItemScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C266@13180L10,266@13092L110:InboxScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -787686350,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$-787686350.<anonymous> (InboxScreen.kt:266)"
                    )
                }
                Text(
                    text = "群聊",
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    style = MaterialTheme.typography.titleSmall
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<LazyItemScope, Composer, Int, Unit>

    /**
     * Text-button content reading 加入 (join). Its RowScope receiver is not read.
     */
    internal val `lambda$379830852`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(379830852, false) { textButtonScope: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C277@14079L10:InboxScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        379830852,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$379830852.<anonymous> (InboxScreen.kt:277)"
                    )
                }
                Text(
                    text = "加入"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Button content reading 创建 (create). It has the same Function3 shape and 0x11 mask as the
     * join label.
     */
    internal val `lambda$-388887193`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-388887193, false) { buttonScope: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C292@14731L10:InboxScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -388887193,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$-388887193.<anonymous> (InboxScreen.kt:292)"
                    )
                }
                Text(
                    text = "创建"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Label reading 群聊名称 (group chat name), with no receiver and the two-bit skip check.
     */
    internal val `lambda$372857631`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(372857631, false) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C296@14927L12:InboxScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        372857631,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$372857631.<anonymous> (InboxScreen.kt:296)"
                    )
                }
                Text(
                    text = "群聊名称"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Content that emits no UI. Only the skip check and the trace markers run, so passing this
     * lambda to a slot leaves that slot empty.
     */
    internal val `lambda$-1051915561`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1051915561, false) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C:InboxScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1051915561,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons\$Inbox" +
                            "ScreenKt.lambda\$-1051915561.<anonymous> (InboxScreen.kt:311)"
                    )
                }
                // With no body between them, the start and end trace events still run as a pair
                // when tracing is on, so the trace records this lambda with nothing inside it.
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>
}
