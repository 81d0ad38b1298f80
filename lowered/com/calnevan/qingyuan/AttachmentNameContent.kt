/*
 * Draws an attachment's name as the content of the text button that MessageItem creates for each
 * shown attachment, under the same key, 1766076054.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.g0
import androidx.compose.material3.l0
import androidx.compose.runtime.g
import androidx.compose.runtime.h

// Single-line attachment name shown inside a text button.
internal class AttachmentNameContent(val file: ChatAttachment) : Function3<g0, g, Int, Unit> {
  override fun invoke(
    scope: g0,
    composer: g,
    changed: Int,
  ) {
    h.d(composer, "C229@10945L63:ChatSettingsScreen.kt#pl5njn");
    // The first argument is false only when bits 0b0001_0001 of changed equal 16 exactly, for
    // example changed 0b0001_0000; 0b0000_0000 gives true.
    if (composer.i((changed and 0b00010001) != 16, changed and 0b0001)) {
      if (h.c()) {
        h.h(1766076054, changed, -1, "com.calnevan.qingyuan.ChatHistoryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChatSettingsScreen.kt:229)")
      }
      l0.b(file.name, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, androidx.compose.ui.text.style.h.a.a(), false, 1, 0, null, null, composer, 0, 24960, 241662)
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  }
}
