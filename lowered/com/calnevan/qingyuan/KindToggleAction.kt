package com.calnevan.qingyuan

import androidx.compose.runtime.s

// Click handler that makes the given attachment kind the active history filter.
internal class KindToggleAction(val item: AttachmentKind, val kindDelegate: s<AttachmentKind?>) : Function0<Unit> {
  override fun invoke() {
    // Only ever assigns a kind and never null, so this cannot clear the filter.
    kindDelegate.value = item
  }
}
