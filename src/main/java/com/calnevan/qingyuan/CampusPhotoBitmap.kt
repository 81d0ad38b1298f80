package com.calnevan.qingyuan

import android.content.Context
import android.graphics.Bitmap

internal suspend fun loadPhotoBitmap(image: String, context: Context): Bitmap? = runCatching {
    // Any load or decode failure gives null instead of throwing.
    if (image.startsWith("https://")) loadCampusImage(image) else PhotoFiles(context).preview(image)
}.getOrNull()
