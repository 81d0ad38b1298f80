package com.calnevan.qingyuan

import android.content.Context
import androidx.compose.runtime.s

// Opens plain files directly; other attachments are shown in the preview.
internal class AttachmentPreviewAction(
  val file: ChatAttachment,
  val context: Context,
  val model: CampusModel,
  val previewDelegate: s<ChatAttachment?>,
) : Function0<Unit> {
  override fun invoke() {
    // Only non-FILE kinds reach previewDelegate; FILE kinds go to openChatFile instead.
    if (file.kind == AttachmentKind.FILE) {
      openChatFile(context, file, model)
    } else {
      previewDelegate.value = file
    }
  }
}
