/*
 * Decodes a chat attachment's stored file into a bitmap, or null.
 */
package com.calnevan.qingyuan

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.ui.layout.ContentScale

/**
 * Crop asks for 1440 and any other scale for 512, and any thrown exception yields null.
 */
internal fun loadChatImageBitmap(context: Context, attachment: ChatAttachment, scale: ContentScale): Bitmap? =
  runCatching { decodeLocalPhoto(ChatFiles(context).file(attachment), if (scale == ContentScale.Crop) 1440 else 512) }.getOrNull()
