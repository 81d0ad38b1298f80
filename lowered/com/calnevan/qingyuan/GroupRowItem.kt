/*
 * Renders one group entry for a list position. invoke casts items[it] to CampusGroup and builds a
 * row with three children: CampusIcon inside a box, the group name, and an
 * androidx.compose.material3.e.b call whose click calls joinGroup(group). The row and the box are
 * each set up the same way: h.f calls, a measure policy, a compositeKey hash, a local map, a
 * factory chosen by q(), and five d0 updater calls. The opening calls are matched in reverse order
 * by h.e and M calls, with the box's matched before the name is added and the row's matched only
 * at the end. A bit test on `$dirty` chooses between all of this and calling f() and returning.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.a0
import androidx.compose.foundation.layout.e0
import androidx.compose.foundation.layout.g0
import androidx.compose.foundation.layout.h0
import androidx.compose.foundation.layout.j0
import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.p
import androidx.compose.material3.i
import androidx.compose.material3.l0
import androidx.compose.runtime.d0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.l
import androidx.compose.ui.node.f
import androidx.compose.ui.unit.a

/**
 * items holds Any? elements that are cast to CampusGroup one position at a time. colors.k() goes
 * into the box modifier and colors.j() into CampusIcon. joinGroup is called only from the click
 * handler.
 */
@Suppress("DEPRECATION")
class GroupRowItem(
    private val items: List<Any?>,
    private val colors: i,
    private val joinGroup: (CampusGroup) -> Unit
) : Function4<androidx.compose.foundation.lazy.b, Int, g, Int, Unit> {
    @Suppress("DEPRECATION")
    override fun invoke(
        `$this$item`: androidx.compose.foundation.lazy.b,
        it: Int,
        `$composer`: g,
        `$changed`: Int
    ) {
        var `$dirty` = `$changed`
        h.d(`$composer`, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        if (`$changed` and 0b0110 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.Q(`$this$item`)) 0b0100 else 0b0010
        }
        // Each fill happens only for a slot that arrives as zero. For example, `$changed` =
        // 0b00100000 still calls Q above but skips this l call and keeps its slot as given.
        if (`$changed` and 0b00110000 == 0) {
            `$dirty` = `$dirty` or if (`$composer`.l(it)) 0b00100000 else 0b00010000
        }
        // A masked value of 146 (0x80, 0x10 and 0x02 set, 0x01 clear) is the only case that
        // reaches the else branch. The fills above never set 0x80, so that bit can come only from
        // `$changed`.
        if (`$composer`.i(`$dirty` and 0x93 != 146, `$dirty` and 0b0001)) {
            if (h.c()) {
                h.h(
                    802480018,
                    `$dirty`,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)"
                )
            }

            // A null or non-CampusGroup element makes this cast throw, and an index outside items
            // throws IndexOutOfBoundsException. Neither is caught here.
            val group = items[it] as CampusGroup
            `$composer`.R(-892387038)
            h.d(
                `$composer`,
                "CN(group)*269@13411L702:InboxScreen.kt#pl5njn"
            )
            // rowModifier is built fresh on every pass and is read only by the g.c call that
            // produces rowMaterialized.
            val rowModifier = a0.k(
                j0.h(j0.e(androidx.compose.ui.h.a_3, 0.0f, 1, null), a.b(56.0f), 0.0f, 2, null),
                a.b(16.0f),
                0.0f,
                2,
                null
            )
            val verticalAlignment = androidx.compose.ui.b.a_3.g()
            val horizontalArrangement = androidx.compose.foundation.layout.g.a_3.g(a.b(11.0f))

            // Row layout node holding the icon, the group name and the join button
            h.f(
                `$composer`,
                844473419,
                "CC(Row)N(modifier,horizontalArrangement,verticalAlignment,content)99@5125L58,100@5188L131:Row.kt#2w3rfo"
            )
            // The policy, the key hash, the local map from s() and the materialized modifier are
            // all computed before E(). rowUpdater then writes them as policy, local map, key, then
            // the c call, then the modifier.
            val rowMeasurePolicy = e0.a(horizontalArrangement, verticalAlignment, `$composer`, 54)
            h.f(`$composer`, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val rowCompositeKey = androidx.compose.runtime.e.b(`$composer`, 0).hashCode()
            val rowLocalMap: l = `$composer`.s()
            val rowMaterialized = androidx.compose.ui.g.c(`$composer`, rowModifier)
            val rowFactory: Function0<f> = f.c_3.b()
            h.f(`$composer`, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (`$composer`.P() !is androidx.compose.runtime.a) {
                androidx.compose.runtime.e.d()
            }
            `$composer`.E()
            // q() chooses between passing rowFactory to T and calling v(); the updater writes
            // below run on both paths.
            if (`$composer`.q()) {
                `$composer`.T(rowFactory)
            } else {
                `$composer`.v()
            }
            val rowUpdater = d0.a(`$composer`)
            d0.d(rowUpdater, rowMeasurePolicy, f.c_3.d())
            d0.d(rowUpdater, rowLocalMap, f.c_3.f())
            d0.b(rowUpdater, rowCompositeKey, f.c_3.c())
            d0.c(rowUpdater, f.c_3.a())
            d0.d(rowUpdater, rowMaterialized, f.c_3.e())
            h.f(`$composer`, 1456264949, "C101@5233L9:Row.kt#2w3rfo")
            // rowScope is read once, by the g0.b call that builds the name's second argument.
            val rowScope: g0 = h0.a
            h.f(
                `$composer`,
                -819434583,
                "C273@13688L214,276@13987L10,276@13927L82,277@14055L20,277@14034L57:InboxScreen.kt#pl5njn"
            )

            // Round background box around the group icon
            val boxModifier = androidx.compose.foundation.b.b(
                j0.l(androidx.compose.ui.h.a_3, a.b(36.0f)),
                colors.k(),
                androidx.compose.foundation.shape.b.d()
            )
            val boxAlignment = androidx.compose.ui.b.a_3.c()
            h.f(
                `$composer`,
                1042775818,
                "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo"
            )
            // The box repeats the row's sequence using boxAlignment, false, boxModifier and
            // boxFactory, nested inside the row's still-open calls.
            val boxMeasurePolicy = n.c(boxAlignment, false)
            h.f(`$composer`, -1159599143, "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
            val boxCompositeKey = androidx.compose.runtime.e.b(`$composer`, 0).hashCode()
            val boxLocalMap: l = `$composer`.s()
            val boxMaterialized = androidx.compose.ui.g.c(`$composer`, boxModifier)
            val boxFactory: Function0<f> = f.c_3.b()
            h.f(`$composer`, -553112988, "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
            if (`$composer`.P() !is androidx.compose.runtime.a) {
                androidx.compose.runtime.e.d()
            }
            `$composer`.E()
            if (`$composer`.q()) {
                `$composer`.T(boxFactory)
            } else {
                `$composer`.v()
            }
            val boxUpdater = d0.a(`$composer`)
            d0.d(boxUpdater, boxMeasurePolicy, f.c_3.d())
            d0.d(boxUpdater, boxLocalMap, f.c_3.f())
            d0.b(boxUpdater, boxCompositeKey, f.c_3.c())
            d0.c(boxUpdater, f.c_3.a())
            d0.d(boxUpdater, boxMaterialized, f.c_3.e())
            h.f(`$composer`, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
            val boxScope: androidx.compose.foundation.layout.o = p.a
            h.f(`$composer`, -1609018584, "C274@13830L46:InboxScreen.kt#pl5njn")
            // CampusIcon is the box's only child and receives Glyph.GROUP and colors.j().
            CampusIcon(Glyph.GROUP, colors.j(), a.b(20.0f), false, `$composer`, 390, 8)
            // These two h.e calls, then M, then the next three h.e calls match the box's calls in
            // reverse order: the two most recent h.f calls, then E, then the three h.f calls made
            // around the box's policy and factory.
            h.e(`$composer`)
            h.e(`$composer`)
            `$composer`.M()
            h.e(`$composer`)
            h.e(`$composer`)
            h.e(`$composer`)

            // group.name is the only value taken from the item. The second argument comes from
            // g0.b on rowScope with 1.0f, and the eighteenth is read through
            // androidx.compose.material3.n.
            l0.b(
                group.name,
                g0.b(rowScope, androidx.compose.ui.h.a_3, 1.0f, false, 2, null),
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
                androidx.compose.material3.n.a.d(`$composer`, androidx.compose.material3.n.b).k(),
                `$composer`,
                0,
                0,
                131068
            )

            h.f(
                `$composer`,
                -303516677,
                "CC(remember):InboxScreen.kt#9igjgp"
            )
            // This uses the same non-short-circuit `or`, so both checks run every time. The
            // handler is rebuilt when either check is true or when j() returned g.a_3.a();
            // otherwise the earlier handler, with the group it captured, is reused.
            val `$dirty$iv` = `$composer`.Q(joinGroup) or `$composer`.o(group)
            var value = `$composer`.j()
            if (`$dirty$iv` || value === g.a_3.a()) {
                value = object : Function0<Unit> {
                    override fun invoke() {
                        joinGroup(group)
                    }
                }
                `$composer`.D(value)
            }
            val onJoin = value as Function0<Unit>
            h.e(`$composer`)

            // onJoin is the only per-item argument here. The content is read from a field of
            // `ComposableSingletons$InboxScreenKt` instead of being built here.
            androidx.compose.material3.e.b(
                onJoin,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                `ComposableSingletons$InboxScreenKt`.`lambda$379830852`,
                `$composer`,
                805306368,
                510
            )
            // These calls match the row's opening calls in reverse order: the two h.f calls made
            // after its updater, then E through M, then the three h.f calls around its policy and
            // factory. B then matches R(-892387038).
            h.e(`$composer`)
            h.e(`$composer`)
            `$composer`.M()
            h.e(`$composer`)
            h.e(`$composer`)
            h.e(`$composer`)
            `$composer`.B()
            if (h.c()) {
                h.g()
            }
        } else {
            // This path returns before items is read or cast, so a bad index or element type goes
            // unnoticed here.
            `$composer`.f()
            return
        }
    }
}
