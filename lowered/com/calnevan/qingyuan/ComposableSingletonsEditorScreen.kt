/*
 * Holds fixed pieces of editor-screen UI, each a single Material3 Text label wrapped as a
 * composable lambda. Each lambda is created once, when the object is first accessed, and is then
 * handed out by reference to every slot that needs it. Every lambda runs the same steps: it
 * records source information on the composer, asks the composer whether the changed flags let it
 * skip, and if not, emits its Text between an optional trace start and trace end. The lambdas keep
 * no state and capture nothing, so sharing one instance across all compositions does not change
 * what they draw. The labels cover publishing, the title and body fields with a body hint, and a
 * save-draft question with its two choices.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas used by EditorScreen.
object `ComposableSingletons$EditorScreenKt` {
    /**
     * Button-slot content reading 发布 (publish). The RowScope parameter is required by the
     * Function3 slot type, but the body never reads it, so the label sits in whatever row the
     * caller provides.
     */
    internal val `lambda$1057623603`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1057623603, false) { buttonScope: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C72@3294L10:EditorScreen.kt#pl5njn")
            // The mask 0x11 tests bit 0 and bit 4 of changed. With changed = 0x10 the result
            // equals 0x10, so the first argument is false and the composer may skip. With changed
            // = 0x11 or 0x00 the comparison is true and the body runs. Bit 0 is also passed on
            // separately as the second argument.
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                // Skipping jumps to the end of this lambda's group and keeps the Text from the
                // previous composition unchanged.
                composer.skipToGroupEnd()
            } else {
                // Trace events are emitted only while a trace is being recorded. The start here
                // and the end after the Text both check the same condition, so they run as a pair.
                // They carry this lambda's key and changed flags so a trace entry can be tied back
                // to it.
                if (isTraceInProgress()) {
                    traceEventStart(
                        1057623603,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons" +
                            "\$EditorScreenKt.lambda\$1057623603.<anonymous> " +
                            "(EditorScreen.kt:72)"
                    )
                }
                // Only the text is set, so styling, color and size come from the defaults that
                // Material3 Text picks up from the enclosing button and theme.
                Text(
                    text = "发布"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * No-receiver content reading 标题 (title). Being a Function2, it fits slots whose type takes no
     * scope parameter.
     */
    internal val `lambda$1088893674`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1088893674, false) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C113@5474L10:EditorScreen.kt#pl5njn")
            // Without a scope parameter the check narrows to the two lowest bits. With changed = 2
            // the result is 2 and the composer may skip. With changed = 0, 1 or 3 the result
            // differs from 2 and the body runs.
            if (!composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        1088893674,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons" +
                            "\$EditorScreenKt.lambda\$1088893674.<anonymous> " +
                            "(EditorScreen.kt:113)"
                    )
                }
                Text(
                    text = "标题"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Label reading 正文 (body). It has the same Function2 shape and two-bit skip check as the title
     * label.
     */
    internal val `lambda$271635795`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(271635795, false) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C122@5947L10:EditorScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        271635795,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons" +
                            "\$EditorScreenKt.lambda\$271635795.<anonymous> (EditorScreen.kt:122)"
                    )
                }
                Text(
                    text = "正文"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Hint text 想和同学们分享些什么？ (what would you like to share with classmates?). It is a separate
     * shared lambda from the body label, so each slot can be given its own content.
     */
    internal val `lambda$-1876765036`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1876765036, false) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C123@5993L19:EditorScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1876765036,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons" +
                            "\$EditorScreenKt.lambda\$-1876765036.<anonymous> (EditorScreen.kt:123)"
                    )
                }
                Text(
                    text = "想和同学们分享些什么？"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>

    /**
     * Button content reading 保存草稿 (save draft), with the same RowScope shape and 0x11 check as the
     * publish label.
     */
    internal val `lambda$513667373`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(513667373, false) { buttonScope: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C195@10076L12:EditorScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        513667373,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons" +
                            "\$EditorScreenKt.lambda\$513667373" +
                            ".<anonymous> (EditorScreen.kt:195)"
                    )
                }
                Text(
                    text = "保存草稿"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Text-button content reading 继续编辑 (continue editing). Its parameter name differs from the
     * other button labels, but the type and behavior are identical.
     */
    internal val `lambda$2051262140`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(2051262140, false) { textButtonScope: RowScope, composer: Composer, changed: Int ->
            sourceInformation(composer, "C196@10171L12:EditorScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x11) != 0x10, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        2051262140,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons" +
                            "\$EditorScreenKt.lambda\$2051262140" +
                            ".<anonymous> (EditorScreen.kt:196)"
                    )
                }
                Text(
                    text = "继续编辑"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Question text 保存草稿？ (save draft?). Unlike the two choice labels, it takes no receiver and
     * uses the two-bit check.
     */
    internal val `lambda$-1759933119`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1759933119, false) { composer: Composer, changed: Int ->
            sourceInformation(composer, "C186@9644L13:EditorScreen.kt#pl5njn")
            if (!composer.shouldExecute((changed and 0x3) != 2, changed and 1)) {
                composer.skipToGroupEnd()
            } else {
                if (isTraceInProgress()) {
                    traceEventStart(
                        -1759933119,
                        changed,
                        -1,
                        "com.calnevan.qingyuan.ComposableSingletons" +
                            "\$EditorScreenKt.lambda\$-1759933119" +
                            ".<anonymous> (EditorScreen.kt:186)"
                    )
                }
                Text(
                    text = "保存草稿？"
                )
                if (isTraceInProgress()) {
                    traceEventEnd()
                }
            }
        } as Function2<Composer, Int, Unit>
}
