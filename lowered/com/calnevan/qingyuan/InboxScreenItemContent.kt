/*
 * Renders the inbox lazy-list row at a given index as a chat row passed to ChatInboxRow. The
 * caller's change mask is folded into dirty, and composer.i decides whether to emit. The click
 * action is an InboxOpenChatAction stored in the composer's remembered slot, and it calls openChat
 * with the chat's id when the row is tapped.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.lazy.b
import androidx.compose.runtime.g
import androidx.compose.runtime.h

// Emits one chat row of the inbox; tapping it opens the chat.
class InboxScreenItemContent(
  private val items: List<Any?>,
  private val openChat: (Long) -> Unit,
) : (b, Int, g, Int) -> Unit
{
  override fun invoke(scope: b, index: Int, composer: g, changed: Int)
  {
    h.d(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var dirty: Int
    if ((changed and 6) == 0)
    {
      dirty = (if (composer.Q(scope)) 4 else 2) or changed
    } else
    {
      dirty = changed
    }
    if ((changed and 48) == 0)
    {
      // With changed 4, dirty stays 4; if l(index) is false it becomes 4 or 16 = 20.
      dirty = dirty or (if (composer.l(index)) 32 else 16)
    }
    // Skips the row when nothing it reads has changed.
    if (composer.i((dirty and 147) != 146, dirty and 1))
    {
      if (h.c())
      {
        h.h(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
      }
      // Throws ClassCastException for an element that is not a ChatSummary.
      val chat: ChatSummary = items[index] as ChatSummary
      composer.R(1956644587)
      h.d(composer, "CN(chat)*116@5736L21,116@5717L40:InboxScreen.kt#pl5njn")
      h.f(composer, 894402149,
        "CC(remember):InboxScreen.kt#9igjgp")
      val invalid: Boolean = composer.Q(openChat) or composer.o(chat)
      var rememberedValue: Any? = composer.j()
      if (invalid || rememberedValue === g.a_3.a())
      {
        // Rebuilt when the checks on openChat or chat are true or the slot holds g.a_3.a();
        // otherwise the cached action is reused.
        rememberedValue = InboxOpenChatAction(openChat, chat)
        composer.D(rememberedValue)
      }
      val onClick: () -> Unit = rememberedValue as () -> Unit
      h.e(composer)
      ChatInboxRow(chat, onClick, composer, 0)
      composer.B()
      if (h.c())
      {
        h.g()
      }
      return
    }
    composer.f()
  }
}
