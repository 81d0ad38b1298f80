package com.calnevan.qingyuan

import androidx.compose.foundation.layout.g0
import androidx.compose.material3.l0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import kotlin.jvm.functions.d

internal object `ComposableSingletons$WallScreenKt` {
    internal var `lambda$305293379`: d<g0, g, Int, Unit> = b.b(305293379, false) { _: g0, composer: g, changed: Int ->
        h.d(composer, "C133@6322L10:WallScreen.kt#pl5njn")
        // 17 masks bits 0 and 4. The body is skipped only when bit 4 is set and bit 0 is clear:
        // changed = 16 skips, while 17 or 0 runs.
        if (composer.i((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                // 305293379 must match the key passed to b.b above.
                h.h(305293379, changed, -1, "com.calnevan.qingyuan.ComposableSingletons\$WallScreenKt.lambda\$305293379.<anonymous> (WallScreen.kt:133)")
            }
            l0.b(
                "关闭",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142,
            )
            if (h.c()) {
                h.g()
            }
        } else {
            composer.f()
        }
        Unit
    }
        /**
         * Only this object can reassign the lambda.
         */
        private set
}
