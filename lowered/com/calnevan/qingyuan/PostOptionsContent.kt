/*
 * Supplies the options slot that PostItemContent wraps under key -730071596, calling
 * PostScreenKt.PostOptions with its post and model. When `$changed` and 0b0011 equals 0b0010, for
 * example `$changed` = 2, the first argument is false and bit 0 is 0, so `$composer`.f() runs
 * instead.
 */
package com.calnevan.qingyuan

import androidx.compose.runtime.g
import androidx.compose.runtime.h

internal class PostOptionsContent(
    private val post: Post,
    private val model: CampusModel,
) : (g, Int) -> Unit {
    override fun invoke(
        `$composer`: g,
        `$changed`: Int,
    ) {
        h.d(`$composer`, "C213@10023L24:CampusScreens.kt#pl5njn")
        if (`$composer`.i(`$changed` and 0b0011 != 0b0010, `$changed` and 0b0001)) {
            if (h.c()) {
                h.h(
                    -730071596,
                    `$changed`,
                    -1,
                    "com.calnevan.qingyuan.PostList.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CampusScreens.kt:213)",
                )
            }
            PostScreenKt.PostOptions(post, model, `$composer`, 0)
            if (h.c()) {
                h.g()
            }
        } else `$composer`.f()
    }
}
