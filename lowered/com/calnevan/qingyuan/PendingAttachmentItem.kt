/*
 * Draws one pending-attachment chip in a lazy list. The URI string at the given index has its
 * display name resolved off the main thread, then it is shown with a close action that removes
 * that URI.
 */
package com.calnevan.qingyuan

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * An index at or past items.size throws, so the list's item count must match this list.
 */
private class PendingAttachmentItem(
  private val items: List<String>,
  private val context: Context,
  private val colors: AttachmentColors,
  private val remove: (String) -> Unit,
  private val enabled: Boolean,
) : @Composable LazyItemScope.(Int) -> Unit {
  @Composable
  override fun invoke(scope: LazyItemScope, index: Int) {
    val uri = items[index]
    // Shows the default label until the IO-dispatcher lookup finishes, and a new uri restarts the
    // lookup.
    val name by produceState("附件", uri) { value = withContext(Dispatchers.IO) { attachmentName(context, Uri.parse(uri)) } }
    Row(
      modifier = Modifier
        .background(colors.k(), RoundedCornerShape(10.dp))
        .padding(start = 8.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = Alignment.CenterVertically,
    ) {
      // Capped at 136dp on one ellipsized line so long names cannot crowd out the close action.
      Text(
        name,
        Modifier.widthIn(max = 136.dp),
        color = colors.e(),
        overflow = TextOverflow.Ellipsis,
        softWrap = false,
        maxLines = 1,
        style = MaterialTheme.typography.bodyMedium,
      )
      // Removal passes the URI string itself rather than the index.
      IconAction(Glyph.CLOSE, "移除附件 $name", { remove(uri) }, tint = colors.e(), enabled = enabled)
    }
  }
}
