/*
 * Draws an attachment kind's label as the content of the chip that AttachmentKindItem builds under
 * the same key, -1286628085.
 */
package com.calnevan.qingyuan

import androidx.compose.material3.l0
import androidx.compose.runtime.g
import androidx.compose.runtime.h

// Label of a filter chip: the attachment kind's display name.
internal class KindLabelContent(val item: AttachmentKind) : Function2<g, Int, Unit> {
  override fun invoke(
    composer: g,
    changed: Int,
  ) {
    h.d(composer, "C212@9601L16:ChatSettingsScreen.kt#pl5njn");
    // With changed 0b0010 the masked value equals 0b0010, so the first argument is false; 0b0000
    // or 0b0001 give true.
    if (composer.i((changed and 0b0011) != 0b0010, changed and 0b0001)) {
      if (h.c()) {
        h.h(-1286628085, changed, -1, "com.calnevan.qingyuan.ChatHistoryScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ChatSettingsScreen.kt:212)")
      }
      l0.b(item.label, null, 0L, null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 262142)
      if (h.c()) {
        h.g()
      }
    } else {
      composer.f()
    }
  }
}
