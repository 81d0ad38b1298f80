/*
 * Renders the group-picker row at a given index: a Box layout node built around the contact's
 * ContactRow, with a checkbox showing whether the contact is in the selection. The change mask is
 * folded into dirty, and composer.i decides whether to emit the row. Toggling the row runs a
 * GroupContactToggle, remembered in the composer's slot. That toggle writes a new list back
 * through selection, and isChecked reads the same list.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.n
import androidx.compose.foundation.layout.o
import androidx.compose.foundation.layout.p
import androidx.compose.foundation.lazy.b
import androidx.compose.foundation.selection.f
import androidx.compose.runtime.d0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.l
import androidx.compose.runtime.s
import androidx.compose.ui.semantics.a

// Emits one contact row of the group picker: a toggleable box holding the contact and its checkbox.
class GroupScreenItemContent(
  private val items: List<Any?>,
  private val selection: s<List<String>>,
) : (b, Int, g, Int) -> Unit
{
  override fun invoke(scope: b, index: Int, composer: g, changed: Int)
  {
    h.d(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var dirty: Int
    // For example, with changed 128, Q(scope) false and l(index) false, dirty becomes 2 or 128 or
    // 16 = 146. Then dirty and 147 equals 146, so the first argument to composer.i is false.
    if ((changed and 6) == 0)
    {
      dirty = (if (composer.Q(scope)) 4 else 2) or changed
    } else
    {
      dirty = changed
    }
    if ((changed and 48) == 0)
    {
      dirty = dirty or (if (composer.l(index)) 32 else 16)
    }
    // Skips the row when nothing it reads has changed.
    if (composer.i((dirty and 147) != 146, dirty and 1))
    {
      if (h.c())
      {
        h.h(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // Elements must be Strings; any other element throws ClassCastException.
      val contact: String = items[index] as String
      composer.R(1539479301)
      h.d(composer, "CN(contact)*302@15381L104,302@15318L238:InboxScreen.kt#pl5njn")
      // This is a linear contains on the current selection list, so it is true for a contact that
      // appears in it at least once.
      val isChecked: Boolean = `GroupScreen$lambda$93`(selection).contains(contact)
      val fillModifier: androidx.compose.ui.h = androidx.compose.ui.h.a_3
      val role: a = a.a(a.b.b())
      h.f(composer, -504525243,
        "CC(remember):InboxScreen.kt#9igjgp")
      val invalid: Boolean = composer.Q(selection) or composer.Q(contact)
      var rememberedValue: Any? = composer.j()
      if (invalid || rememberedValue === g.a_3.a())
      {
        // When checked, the toggle passes the list plus contact to GroupScreen$lambda$94; when
        // unchecked, it passes the list minus the first occurrence of contact. It is rebuilt when
        // the checks on selection or contact are true or the slot holds g.a_3.a().
        rememberedValue = GroupContactToggle(contact, selection)
        composer.D(rememberedValue)
      }
      val onToggle: (Boolean) -> Unit = rememberedValue as (Boolean) -> Unit
      h.e(composer)
      // The toggle modifier wraps the empty modifier and receives the row's checked state, role
      // and onToggle, so the whole Box responds to taps rather than only the checkbox.
      val toggleModifier: androidx.compose.ui.h = f.b(fillModifier, isChecked, false, role, null, onToggle, 10, null)
      h.f(composer, 1042775818,
        "CC(Box)N(modifier,contentAlignment,propagateMinConstraints,content)71@3424L131:Box.kt#2w3rfo")
      val measurePolicy: androidx.compose.ui.layout.e = n.c(androidx.compose.ui.b.a_3.m(), false)
      h.f(composer, -1159599143,
        "CC(Layout)P(!1,2)81@3355L27,84@3521L416:Layout.kt#80mrfh")
      // Long.hashCode folds the high 32 bits into the low 32 bits. For example, (1L shl 32) or 5
      // gives 1 xor 5 = 4.
      val compositeKeyHash = java.lang.Long.hashCode(androidx.compose.runtime.e.b(composer, 0))
      val localMap: l = composer.s()
      val materializedModifier: androidx.compose.ui.h =
        androidx.compose.ui.g.c(composer, toggleModifier)
      val nodeFactory = androidx.compose.ui.node.f.c_3.b()
      h.f(composer, -553112988,
        "CC(ReusableComposeNode)N(factory,update,content)399@15590L9:Composables.kt#9igjgp")
      if (composer.P() !is androidx.compose.runtime.a)
      {
        androidx.compose.runtime.e.d()
      }
      composer.E()
      // A new node is created from nodeFactory only in the composer.q() case; otherwise
      // composer.v() is called instead.
      if (composer.q())
      {
        composer.T(nodeFactory)
      } else
      {
        composer.v()
      }
      val updater: g = d0.a(composer)
      // The updater is given the measure policy, local map, key hash and materialized modifier,
      // each paired with its own node accessor.
      d0.d(updater, measurePolicy, androidx.compose.ui.node.f.c_3.d())
      d0.d(updater, localMap, androidx.compose.ui.node.f.c_3.f())
      d0.b(updater, compositeKeyHash, androidx.compose.ui.node.f.c_3.c())
      d0.c(updater, androidx.compose.ui.node.f.c_3.a())
      d0.d(updater, materializedModifier, androidx.compose.ui.node.f.c_3.e())
      h.f(composer, 1833054614, "C72@3469L9:Box.kt#2w3rfo")
      val boxScope: o = p.a
      h.f(composer, 258764747,
        "C304@15509L45,304@15489L65:InboxScreen.kt#pl5njn")
      ContactRow(
        contact,
        androidx.compose.runtime.internal.b.c(-1082461361, true, GroupCheckboxContent(isChecked), composer, 54) as (g, Int) -> Unit,
        composer, 48, 0
      )
      // Five h.e calls follow, as many as the h.f calls from the Box down to the row content, with
      // composer.M after the first two. Keep these counts equal when adding or removing a group.
      h.e(composer)
      h.e(composer)
      composer.M()
      h.e(composer)
      h.e(composer)
      h.e(composer)
      composer.B()
      if (h.c())
      {
        h.g()
      }
      return
    }
    // Reached only when composer.i returns false; nothing is emitted for this row.
    composer.f()
  }
}
