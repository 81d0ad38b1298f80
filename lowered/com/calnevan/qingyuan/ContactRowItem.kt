/*
 * Renders one contact entry for a list position. invoke reads the name at index it from items and
 * scans chats for the first non-group ChatSummary whose title equals that name. It then passes the
 * name and a nested content lambda to ContactRow. That lambda builds a click handler and a label
 * through further nested function objects, and each of these is guarded by a bit test on its own
 * `$changed` or `$dirty`. The click and the label both read the chat captured from the outer
 * lookup, so they always agree: with a match the click calls openChat(chat.id) and the label is
 * "聊天"; without one the click calls openDirect(name) and the label is "添加".
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.g0
import androidx.compose.material3.l0
import androidx.compose.runtime.g
import androidx.compose.runtime.h

/**
 * items supplies names by position and chats is only searched. openChat and openDirect are called
 * only from the click handler built inside invoke; openChat receives a ChatSummary.id and
 * openDirect receives a name.
 */
@Suppress("DEPRECATION")
class ContactRowItem(
    private val items: List<String>,
    private val chats: List<ChatSummary>,
    private val openChat: (Long) -> Unit,
    private val openDirect: (String) -> Unit
) : Function4<androidx.compose.foundation.lazy.b, Int, g, Int, Unit> {
    @Suppress("DEPRECATION")
    override fun invoke(
        `$this$item`: androidx.compose.foundation.lazy.b,
        it: Int,
        `$composer`: g,
        `$changed`: Int
    ) {
        // `$dirty` starts as `$changed` and gains bits only for an argument slot whose two bits in
        // `$changed` are both zero; a slot already set in `$changed` is kept as given.
        var `$dirty` = `$changed`
        h.d(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        if (`$changed` and 0b0110 == 0) {
            // Example: with `$changed` = 0 and Q returning false, this adds 0b0010; if l below
            // also returns false, `$dirty` ends as 0b0010 or 0b00010000 = 18.
            `$dirty` = `$dirty` or if (`$composer`.Q(`$this$item`)) 0b0100 else 0b0010
        }
        if (`$changed` and 0b00110000 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.l(it)) 0b00100000 else 0b00010000
        }
        // (`$dirty` and 0x93) != 146 is false only when bits 0x80, 0x10 and 0x02 are set and 0x01
        // is clear. The example value 18 masks to 18, so the first argument is true. `$changed` =
        // 146 skips both fills above, masks to 146 and goes to the else branch.
        if (`$composer`.i(`$dirty` and 0x93 != 146, `$dirty` and 0b0001)) {
            if (h.c()) {
                h.h(
                    802480018,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }

            // items[it] throws IndexOutOfBoundsException when it is negative or not below
            // items.size, and no bounds check is made first.
            val name = items[it]
            // This R call is matched by the B call after ContactRow, and nothing between them
            // returns early, so both run on every pass through this branch.
            `$composer`.R(270686233)
            h.d(
                `$composer`,
                "CN(name)*258@12733L238,258@12716L255:InboxScreen.kt#pl5njn"
            )
            // Existing one-to-one chat with this contact, if any
            val chat = chats.firstOrNull { it2 -> !it2.group && it2.title == name }
            ContactRow(
                name,
                androidx.compose.runtime.internal.b.c(
                    778031596,
                    true,
                    object : Function2<g, Int, Unit> {
                        override fun invoke(`$composer`: g, `$changed`: Int) {
                            h.d(
                                `$composer`,
                                "C259@12780L69,259@12851L98,259@12759L190:InboxScreen.kt#pl5njn"
                            )
                            // This block has no else and ends in return, so the f() call after it
                            // runs only when (`$changed` and 3) equals 2, as with `$changed` = 2.
                            // Both 0 and 3 pass the test and build the content.
                            if (`$composer`.i(`$changed` and 3 != 2, `$changed` and 1)) {

                                if (h.c()) {
                                    h.h(
                                        778031596,
                                        `$changed`,
                                        -1,
                                        "com.calnevan.qingyuan.ConversationDirectory.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (InboxScreen.kt:259)"
                                    )
                                }

                                h.f(
                                    `$composer`,
                                    364055825,
                                    "CC(remember):InboxScreen.kt#9igjgp"
                                )
                                // Booleans joined with `or` do not short-circuit, so o and all
                                // three Q calls run every time, in this order. Writing || instead
                                // would skip the later calls once one of them returned true.
                                val `$dirty$iv` =
                                    `$composer`.o(chat) or `$composer`.Q(openChat) or `$composer`.Q(
                                        openDirect
                                    ) or `$composer`.Q(name)
                                var value = `$composer`.j()
                                // A new handler is built when any of the four checks is true, or
                                // when j() returned the same object as g.a_3.a(). Otherwise the
                                // object from j() is kept, and it acts on the chat and name it
                                // captured when it was built.
                                if (`$dirty$iv` || value === g.a_3.a()) {
                                    value = object : Function0<Unit> {
                                        override fun invoke() {
                                            if (chat != null) {
                                                openChat(chat.id)
                                            } else {
                                                openDirect(name)
                                            }
                                        }
                                    }
                                    `$composer`.D(value)
                                }
                                // The cast throws ClassCastException if the object from j() is not
                                // a Function0.
                                val onClick = value as Function0<Unit>
                                // This h.e matches the h.f opened just before the `$dirty$iv`
                                // checks.
                                h.e(`$composer`)

                                androidx.compose.material3.e.b(
                                    onClick,
                                    null,
                                    false,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    androidx.compose.runtime.internal.b.c(
                                        -304988273,
                                        true,
                                        object : Function3<g0, g, Int, Unit> {
                                            override fun invoke(`$this$TextButton`: g0, `$composer`: g, `$changed`: Int) {
                                                h.d(
                                                    `$composer`,
                                                    "C260@12881L42:InboxScreen.kt#pl5njn"
                                                )
                                                // (`$changed` and 0x11) != 16 is false only for 16
                                                // in those bits. For example, `$changed` = 16 goes
                                                // to f() and returns, while 0 or 17 draws the label.
                                                if (`$composer`.i(`$changed` and 0x11 != 16, `$changed` and 1)) {

                                                    if (h.c()) {
                                                        h.h(
                                                            -304988273,
                                                            `$changed`,
                                                            -1,
                                                            "com.calnevan.qingyuan.ConversationDirectory.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (InboxScreen.kt:260)"
                                                        )
                                                    }

                                                    // The text is chosen from the same captured chat as
                                                    // the click handler. Only the text and `$composer`
                                                    // vary; every other argument is a fixed zero, null
                                                    // or false.
                                                    l0.b(
                                                        if (chat != null) "聊天" else "添加",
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
                                                        `$composer`,
                                                        0,
                                                        0,
                                                        262142
                                                    )
                                                    if (h.c()) {
                                                        h.g()
                                                    }
                                                } else {
                                                    `$composer`.f()
                                                    return
                                                }
                                            }
                                        },
                                        `$composer`,
                                        54
                                    ),
                                    `$composer`,
                                    805306368,
                                    510
                                )
                                if (h.c()) {
                                    h.g()
                                }
                                return
                            }
                            `$composer`.f()
                            return
                        }
                    },
                    `$composer`,
                    54
                ),
                `$composer`,
                48,
                0
            )
            `$composer`.B()
            if (h.c()) {
                h.g()
            }
        } else {
            // This path returns before items is read, so an out-of-range it goes unnoticed here.
            `$composer`.f()
            return
        }
    }
}
