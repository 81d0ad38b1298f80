package com.calnevan.qingyuan

import androidx.compose.runtime.g
import androidx.compose.runtime.h

// Checkbox shown in a contact row of the group picker; it only displays the checked state.
internal class GroupCheckboxContent(
  private val checked: Boolean,
) : (g, Int) -> Unit
{
  override fun invoke(composer: g, changed: Int) {
    h.d(composer, "C304@15511L41:InboxScreen.kt#pl5njn")
    if (composer.i((changed and 3) != 2, changed and 1)) {
      if (h.c()) {
        h.h(-1082461361, changed, -1, "com.calnevan.qingyuan.GroupScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (InboxScreen.kt:304)")
      }
      // Only checked is passed here; taps are handled by the enclosing row's toggle modifier, not
      // by the checkbox.
      androidx.compose.material3.g.a(checked, null, null, false, null, null, composer, 48, 60)
      if (h.c()) {
        h.g()
      }
      return
    }
    composer.f()
  }
}
