/*
 * Draws a message's body text inside the wrapper that MessageItem adds only when the body isn't
 * blank and no kind filter is set, under key 1614567319.
 */
package com.calnevan.qingyuan

import androidx.compose.material3.l0
import androidx.compose.material3.n
import androidx.compose.runtime.g
import androidx.compose.runtime.h

// Selectable body text of a chat message in the history list.
internal class MessageBodyContent(val message: ChatMessage) : Function2<g, Int, Unit> {
  override fun invoke(
    composer: g,
    changed: Int,
  ) {
    h.d(composer, "C225@10606L10,225@10565L63:ChatSettingsScreen.kt#pl5njn");
    if (composer.i((changed and 0b0011) != 0b0010, changed and 0b0001)) {
      if (h.c()) {
        h.h(1614567319, changed, -1, "com.calnevan.qingyuan.ChatHistoryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChatSettingsScreen.kt:225)")
      }
      // The final text argument is read from n.a.d(composer, n.b).b() on each run rather than held
      // in the class.
      l0.b(message.body, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, n.a.d(composer, n.b).b(), composer, 0, 0, 131070)
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  }
}
