/*
 * Renders the lazy-list row at a given index as a chat row. It folds the caller's change mask into
 * dirty and asks composer.i whether to emit the row. If so, it takes items[index] as a ChatSummary
 * and passes it to ChatInboxRow with a click lambda kept in the composer's remembered slot;
 * tapping calls openChat with chat.id.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.lazy.b
import androidx.compose.runtime.g
import androidx.compose.runtime.h

// Emits one chat row of the conversation directory; tapping it opens the chat.
class ConversationDirectoryItemContent(
  private val items: List<Any?>,
  private val openChat: (Long) -> Unit,
) : (b, Int, g, Int) -> Unit
{
  override fun invoke(scope: b, index: Int, composer: g, changed: Int)
  {
    h.d(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
    var dirty: Int
    // With changed 0, Q(scope) false and l(index) true, dirty becomes 2 or 32 = 34.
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
      // An element that is not a ChatSummary throws ClassCastException, and an index outside items
      // throws IndexOutOfBoundsException.
      val chat: ChatSummary = items[index] as ChatSummary
      composer.R(-1401418015)
      h.d(composer, "CN(chat)*267@13293L21,267@13274L40:InboxScreen.kt#pl5njn")
      h.f(composer, -1292132433,
        "CC(remember):InboxScreen.kt#9igjgp")
      val invalid: Boolean = composer.Q(openChat) or composer.o(chat)
      var rememberedValue: Any? = composer.j()
      // The lambda is rebuilt only when the checks on openChat or chat are true or the slot still
      // holds g.a_3.a(); otherwise the earlier instance is reused.
      if (invalid || rememberedValue === g.a_3.a())
      {
        rememberedValue = object : () -> Unit {
          override fun invoke() {
            openChat.invoke(chat.id)
          }
        }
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
    // Reached only when composer.i returns false, so no row is emitted.
    composer.f()
  }
}
