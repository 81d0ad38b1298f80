/*
 * Renders one room card body as an outer layout node holding an inner box node. The box shows
 * style.icon on style.background_0d7_KjU. After it come the room label and a summary of the post
 * and reply counts. The same node-building sequence runs twice, once for the outer node and once
 * nested for the box. Each is closed in reverse order of opening, so the label and summary land in
 * the outer node after the box. The whole body is skipped through `$composer`.f() when the check
 * on `$changed` fails.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.a0
import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.p
import androidx.compose.foundation.layout.s
import androidx.compose.foundation.layout.u
import androidx.compose.foundation.layout.v
import androidx.compose.material3.i
import androidx.compose.material3.l0
import androidx.compose.runtime.d0
import androidx.compose.runtime.e
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.ui.b
import androidx.compose.ui.graphics.o
import androidx.compose.ui.node.f
import androidx.compose.ui.unit.a

/**
 * posts is used only for its size, replies is already a count, and room supplies only its label.
 */
internal class RoomCardContent(
    private val style: RoomStyle,
    private val room: Room,
    private val posts: List<Post>,
    private val replies: Int,
    private val colors: i,
) : (g, Int) -> Unit {
    override fun invoke(
        `$composer`: g,
        `$changed`: Int,
    ) {
        h.d(`$composer`, "C94@4864L721:CampusScreens.kt#pl5njn")
        // `$changed` = 2 gives false for the first argument and 0 for the second, sending control
        // to `$composer`.f(); `$changed` 0 or 3 gives true.
        if (`$composer`.i(`$changed` and 0b0011 != 0b0010, `$changed` and 0b0001)) {
            if (h.c()) {
                h.h(
                    -1954929524,
                    `$changed`,
                    -1,
                    "com.calnevan.qingyuan.RoomsScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (CampusScreens.kt:94)",
                )
            }
            // Column holding the icon box, the room label and the post/reply counts
            val columnModifier = a0.i(androidx.compose.ui.h.a_3 as androidx.compose.ui.h, a.b(10.0f))
            val columnArrangement =
                androidx.compose.foundation.layout.g.a_3.g(a.b(5.0f)) as androidx.compose.foundation.layout.g.c
            h.f(
                `$composer`,
                1341605231,
                "CC(Column)N(modifier,verticalArrangement,horizontalAlignment,content)87@4443L61,88@4509L134:Column.kt#2w3rfo",
            )
            // The column policy comes from s.a, combining the arrangement built from a.b(5.0f)
            // with the alignment from b.a_3.i().
            val columnPolicy = s.a(columnArrangement, b.a_3.i(), `$composer`, 6)
            h.f(`$composer`, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            // Hash, locals and the materialized modifier are all taken before the node is started
            // at E(), then written into it through the updater.
            val columnHash = e.b(`$composer`, 0).hashCode()
            val columnLocals = `$composer`.s()
            val columnMaterialized = androidx.compose.ui.g.c(`$composer`, columnModifier)
            val columnFactory = f.c_3.b()
            h.f(`$composer`, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            // This type check runs before E(); on a mismatch e.d() is called first.
            if (`$composer`.P() !is androidx.compose.runtime.a) {
                e.d()
            }
            `$composer`.E()
            // q() chooses between T with columnFactory and v(); the updater writes below run in
            // both cases.
            if (`$composer`.q()) {
                `$composer`.T(columnFactory)
            } else {
                `$composer`.v()
            }
            val columnUpdater = d0.a(`$composer`)
            // Policy, locals, hash, the d0.c step and the materialized modifier are written in
            // this order, each against its own key from f.c_3.
            d0.d(columnUpdater, columnPolicy, f.c_3.d())
            d0.d(columnUpdater, columnLocals, f.c_3.f())
            d0.b(columnUpdater, columnHash, f.c_3.c())
            d0.c(columnUpdater, f.c_3.a())
            d0.d(columnUpdater, columnMaterialized, f.c_3.e())
            h.f(`$composer`, 2093002350, "C89@4557L9:Column.kt#2w3rfo")
            val columnScope = v.a as u
            h.f(
                `$composer`,
                -1008994082,
                "C95@4988L301,99@5369L10,99@5330L61,100@5492L10,100@5432L115:CampusScreens.kt#pl5njn",
            )
            // Rounded box with the room icon
            val boxModifier = androidx.compose.foundation.b.b(
                j0.l(androidx.compose.ui.h.a_3 as androidx.compose.ui.h, a.b(38.0f)),
                style.background_0d7_KjU,
                androidx.compose.foundation.shape.b.a(a.b(10.0f)) as o,
            )
            val boxAlignment = b.a_3.c()
            h.f(
                `$composer`,
                1042775818,
                "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo",
            )
            // The box policy is built by n.c from the alignment b.a_3.c() with false as its second
            // argument.
            val boxPolicy = n.c(boxAlignment, false)
            h.f(`$composer`, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val boxHash = e.b(`$composer`, 0).hashCode()
            val boxLocals = `$composer`.s()
            val boxMaterialized = androidx.compose.ui.g.c(`$composer`, boxModifier)
            val boxFactory = f.c_3.b()
            h.f(`$composer`, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (`$composer`.P() !is androidx.compose.runtime.a) {
                e.d()
            }
            `$composer`.E()
            if (`$composer`.q()) {
                `$composer`.T(boxFactory)
            } else {
                `$composer`.v()
            }
            // The box repeats the column's write sequence with its own values, all while still
            // inside the column's E()/M() pair.
            val boxUpdater = d0.a(`$composer`)
            d0.d(boxUpdater, boxPolicy, f.c_3.d())
            d0.d(boxUpdater, boxLocals, f.c_3.f())
            d0.b(boxUpdater, boxHash, f.c_3.c())
            d0.c(boxUpdater, f.c_3.a())
            d0.d(boxUpdater, boxMaterialized, f.c_3.e())
            h.f(`$composer`, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
            val boxScope = p.a as androidx.compose.foundation.layout.o
            h.f(`$composer`, 392750820, "C98@5240L47:CampusScreens.kt#pl5njn")
            // Passes style.icon with style.foreground_0d7_KjU, a.b(21.0f) and false.
            CampusComponentsKt.CampusIcon_BazWgJc(
                style.icon,
                style.foreground_0d7_KjU,
                a.b(21.0f),
                false,
                `$composer`,
                384,
                8,
            )
            // Closes the box with two h.e calls, then M() for its E(), then three h.e calls. This
            // mirrors in reverse the h.f calls made since its Box group opened, so anything added
            // there needs a matching closer here.
            h.e(`$composer`)
            h.e(`$composer`)
            `$composer`.M()
            h.e(`$composer`)
            h.e(`$composer`)
            h.e(`$composer`)
            // The label takes its style from .k() on the object returned by
            // androidx.compose.material3.n.a.d and passes 0L as its third argument, where the
            // summary passes colors.g().
            l0.b(
                room.label, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                androidx.compose.material3.n.a.d(`$composer`, androidx.compose.material3.n.b).k(),
                `$composer`, 0, 0, 131070,
            )
            // Example: 3 posts and 12 replies give "3 帖 · 12 回复"; an empty posts list with no
            // replies gives "0 帖 · 0 回复".
            val summary = (posts.size.toString()) + " 帖 · " + replies.toString() + " 回复"
            val summaryStyle = androidx.compose.material3.n.a.d(`$composer`, androidx.compose.material3.n.b).h()
            l0.b(
                summary, null, colors.g(), null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                summaryStyle, `$composer`, 0, 0, 131066,
            )
            // Closes the column in the same reverse order as the box, so nothing after this sits
            // inside it.
            h.e(`$composer`)
            h.e(`$composer`)
            `$composer`.M()
            h.e(`$composer`)
            h.e(`$composer`)
            h.e(`$composer`)
            if (h.c()) {
                h.g()
            }
        } else `$composer`.f()
    }
}
