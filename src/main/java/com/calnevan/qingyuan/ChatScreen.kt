/*
 * One conversation: paged history (加载更早消息 grows the page), bubbles with a long-press 复制 menu,
 * attachments, and a bottom row with up to CHAT_ATTACHMENT_LIMIT pending attachments.
 */
package com.calnevan.qingyuan

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.format.Formatter
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun ChatScreen(chat: ChatSummary, model: CampusModel, back: () -> Unit, openSettings: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    // The page size starts at CHAT_HISTORY_PAGE and grows by that amount with each press of
    // 加载更早消息. Keying the saveable state on chat.id means another chat starts from one page with
    // empty text and no pending files, while the same chat keeps them across recreation.
    var limit by rememberSaveable(chat.id) { mutableIntStateOf(CHAT_HISTORY_PAGE) }
    var text by rememberSaveable(chat.id) { mutableStateOf("") }
    // Pending attachments as URI strings, in picking order, without duplicates.
    var pending by rememberSaveable(chat.id) { mutableStateOf(listOf<String>()) }
    // Uses plain remember, so an open preview is dropped when the activity is recreated, unlike
    // the saveable text and pending list.
    var preview by remember { mutableStateOf<ChatAttachment?>(null) }
    // A cancelled pick gives an empty list and leaves pending as it was. For example, pending [a,
    // b] plus a pick of [b, c] becomes [a, b, c], because distinct keeps b at its first place;
    // take then cuts anything past the limit.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetMultipleContents()) { uris ->
        pending = (pending + uris.map(Uri::toString)).distinct().take(CHAT_ATTACHMENT_LIMIT)
    }
    // Keying on the latest message id marks the chat read again whenever a new message arrives
    // while this screen is open.
    LaunchedEffect(chat.id, chat.latest?.id) { model.markChatRead(chat.id) }
    // The old page stays shown while a larger one loads.
    val history by produceState<ChatHistory?>(null, chat.id, limit, chat.latest?.id) {
        // Cancellation is rethrown so that a load dropped by a key change is neither logged nor
        // turned into a value. Any other error is logged and leaves the previous history in place.
        value = try { model.chatHistory(chat.id, limit) } catch (error: CancellationException) { throw error } catch (error: Exception) { model.log(error); value }
    }
    // While history is still null the list is empty, and the placeholder below checks history for
    // null, so 暂无消息 never flashes during the first load.
    val messages = history?.messages.orEmpty()
    // Messages arrive oldest first. Loading an earlier page changes the front of the list but not
    // its last id, so the scroll effect does not jump while older messages are prepended.
    val listState = rememberLazyListState()
    // Reversed list: item 0 is the newest message, so a new one scrolls into view.
    LaunchedEffect(messages.lastOrNull()?.id) { listState.scrollToItem(0) }
    // Files go straight to another app; images and videos open the preview.
    val open: (ChatAttachment) -> Unit = { attachment ->
        if (attachment.kind == AttachmentKind.FILE) openChatFile(context, attachment, model) else { preview = attachment }
    }
    // imePadding lifts the whole column, including the input row, above the soft keyboard.
    Column(Modifier.fillMaxSize().background(colors.surface).imePadding()) {
        CenteredBar(chat.title, back, end = { IconAction(if (chat.group) Glyph.GROUP else Glyph.MESSAGE, "聊天设置", openSettings) })
        HorizontalDivider(color = colors.outlineVariant)
        // With reverseLayout and bottom alignment, a short conversation sits just above the input
        // row instead of at the top of the screen.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth(), listState, PaddingValues(horizontal = 12.dp, vertical = 10.dp),
            reverseLayout = true, verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.Bottom),
        ) {
            if (history != null && messages.isEmpty()) item { EmptyCampus("暂无消息", icon = Glyph.MESSAGE) }
            // asReversed puts the newest message first to suit the reversed layout. Keying items
            // by message id keeps each bubble's state when a larger page inserts older items.
            items(messages.asReversed(), key = { it.id }, contentType = MessageNullKey) { message ->
                MessageBubble(message, chat.group, open) { openChatFile(context, it, model) }
            }
            // Added after the messages, this item is drawn above the oldest one in the reversed
            // layout. Pressing it changes limit, which is a key of the history producer and starts
            // a new load.
            if (history?.hasMore == true) item(key = "earlier") {
                Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    TextButton({ limit += CHAT_HISTORY_PAGE }) { Text("加载更早消息") }
                }
            }
        }
        if (pending.isNotEmpty()) {
            LazyRow(contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Removal is by value; since pending holds no duplicates, pending - uri drops
                // exactly the tapped entry.
                items(pending.size, key = PendingAttachmentKey({ it }, pending)) { index ->
                    PendingAttachment(pending[index]) { uri -> pending = pending - uri }
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(6.dp), Arrangement.spacedBy(4.dp), Alignment.CenterVertically) {
            // The button turns off at the limit, but a single multi-pick can still exceed it, so
            // the picker callback trims the list as well.
            IconAction(Glyph.PLUS, "添加附件", { picker.launch("*/*") }, enabled = pending.size < CHAT_ATTACHMENT_LIMIT)
            OutlinedTextField(text, { text = it }, Modifier.weight(1f), maxLines = 4, shape = RoundedCornerShape(20.dp))
            // The saved strings are parsed back into Uris here. The text and pending list are
            // cleared only when the model invokes the completion lambda, so what the user entered
            // is still there until then.
            val send = { model.sendChatMessage(chat.id, text.trim(), pending.map(Uri::parse)) { text = ""; pending = emptyList() } }
            // A send with attachments and blank text passes an empty body after trimming;
            // MessageBubble then shows only the attachments, because it skips blank bodies.
            IconAction(Glyph.NEXT, "发送", send, tint = colors.primary, enabled = text.isNotBlank() || pending.isNotEmpty())
        }
    }
    // Files never set preview, since open hands them straight to another app, so only images and
    // videos reach this call.
    preview?.let { ChatAttachmentPreview(it, onBack = { preview = null }, onPlaybackError = { model.showFeedback("无法播放这个视频") }) }
}

// Others' messages on the left with their avatar, one's own on the right; long press to copy.
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun MessageBubble(message: ChatMessage, group: Boolean, onOpen: (ChatAttachment) -> Unit, onSave: (ChatAttachment) -> Unit) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    var menu by remember { mutableStateOf(false) }
    val own = message.own
    val side = if (own) Alignment.End else Alignment.Start
    // The 48 dp inset on the side opposite the message's owner keeps a bubble from spanning the
    // full width, and the spaced-by alignment pushes one's own bubbles to the end.
    Row(
        Modifier.fillMaxWidth().padding(start = if (own) 48.dp else 0.dp, end = if (own) 0.dp else 48.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, side),
    ) {
        if (!own) Avatar(message.author, 36.dp)
        // weight with fill = false lets the column shrink to its content but never take more than
        // the room left beside the avatar, so a long message wraps instead of pushing the avatar
        // off screen.
        Column(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = side) {
            // Author names appear only for others' messages in group chats, since a direct chat
            // has one other party.
            if (group && !own) Text(message.author, color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            if (message.body.isNotBlank()) {
                Box {
                    // combinedClickable requires an onClick, and the empty one leaves a tap inert
                    // so that only a long press opens the menu.
                    Text(
                        message.body,
                        Modifier.clip(RoundedCornerShape(14.dp))
                            .background(if (own) colors.primary else colors.surfaceVariant)
                            .combinedClickable(onLongClick = { menu = true }, onClick = {})
                            .padding(horizontal = 12.dp, vertical = 8.dp),
                        color = if (own) colors.onPrimary else colors.onSurface,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                    // Placed in the same Box as the bubble, the menu opens anchored to the bubble
                    // rather than to the whole row.
                    DropdownMenu(menu, { menu = false }) {
                        DropdownMenuItem({ Text("复制") }, { menu = false; copyCampusText(context, "聊天内容", message.body) })
                    }
                }
            }
            // In ChatScreen the long-press callback is openChatFile, so a long press on any
            // attachment, an image included, hands its file to another app.
            message.attachments.forEach { attachment ->
                AttachmentBubble(attachment, own, onOpen) { onSave(attachment) }
            }
            Text(timeLabel(message.createdAt), color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
        }
    }
}

// Images as a cropped thumbnail, videos and files as an icon with name, size and kind.
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun AttachmentBubble(attachment: ChatAttachment, fromMe: Boolean, onOpen: (ChatAttachment) -> Unit, onSaveLongPress: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    // Both branches share this modifier. Clipping before the clickable keeps the press ripple
    // inside the rounded corners, a tap calls onOpen, and a long press calls onSaveLongPress.
    val click = Modifier.clip(RoundedCornerShape(12.dp)).combinedClickable(onLongClick = onSaveLongPress) { onOpen(attachment) }
    if (attachment.kind == AttachmentKind.IMAGE) {
        // The bitmap is decoded on the IO dispatcher and reloaded only when the attachment
        // changes. Until it arrives, or if it comes back null, the photo glyph is shown.
        val bitmap by produceState<Bitmap?>(null, attachment) {
            value = withContext(Dispatchers.IO) { loadChatImageBitmap(context, attachment, ContentScale.Crop) }
        }
        // The Image inside passes no description, so the attachment name on the box is what
        // accessibility services announce.
        Box(click.size(150.dp).background(colors.surfaceVariant).semantics { contentDescription = attachment.name }, contentAlignment = Alignment.Center) {
            val image = bitmap
            if (image != null) {
                Image(image.asImageBitmap(), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                CampusIcon(Glyph.PHOTO, colors.onSurfaceVariant, 26.dp)
            }
        }
    } else {
        Row(
            click.background(if (fromMe) colors.primaryContainer else colors.surfaceVariant).widthIn(max = 240.dp).padding(10.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Videos take the camera glyph and every other non-image takes the post glyph.
            CampusIcon(if (attachment.kind == AttachmentKind.VIDEO) Glyph.CAMERA else Glyph.POST, colors.primary)
            Column {
                Text(attachment.name, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium)
                Text(sizeLabel(context, attachment), color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
            }
        }
    }
}

// Images fitted; videos cannot be played here, so they report and close; files show name and size.
@Composable
fun ChatAttachmentPreview(attachment: ChatAttachment, onBack: () -> Unit, onPlaybackError: () -> Unit) {
    // The effect runs once per attachment: it reports the error, then onBack clears the preview.
    // The early return means no dialog is drawn for a video.
    if (attachment.kind == AttachmentKind.VIDEO) {
        LaunchedEffect(attachment) {
            onPlaybackError()
            onBack()
        }
        return
    }
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    // The system back button or a tap outside the dialog also goes through onBack, which clears
    // the preview state in ChatScreen.
    Dialog(onDismissRequest = onBack) {
        Surface(shape = RoundedCornerShape(16.dp), color = colors.surface) {
            Column {
                Row(Modifier.fillMaxWidth().padding(start = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(attachment.name, Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                    IconAction(Glyph.CLOSE, "关闭", onBack)
                }
                if (attachment.kind == AttachmentKind.IMAGE) {
                    val bitmap by produceState<Bitmap?>(null, attachment) {
                        value = withContext(Dispatchers.IO) { loadChatImageBitmap(context, attachment, ContentScale.Fit) }
                    }
                    // A square box keeps the dialog's size fixed while the spinner gives way to
                    // the fitted image.
                    Box(Modifier.fillMaxWidth().aspectRatio(1f), contentAlignment = Alignment.Center) {
                        val image = bitmap
                        if (image != null) {
                            Image(image.asImageBitmap(), attachment.name, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                        } else {
                            CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                        }
                    }
                } else {
                    Text(sizeLabel(context, attachment), Modifier.padding(start = 14.dp, end = 14.dp, bottom = 18.dp), color = colors.onSurfaceVariant)
                }
            }
        }
    }
}

// A picked attachment waiting to be sent: its name and a remove button.
@Composable
private fun PendingAttachment(uri: String, remove: (String) -> Unit) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    // The name starts as 附件 and is resolved off the main thread. If resolution throws, for example
    // because read access to the URI has been lost, the placeholder stays.
    val name by produceState("附件", uri) {
        value = withContext(Dispatchers.IO) { runCatching { attachmentName(context, Uri.parse(uri)) }.getOrDefault(value) }
    }
    Row(Modifier.background(colors.surfaceVariant, RoundedCornerShape(10.dp)).padding(start = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(
            name, Modifier.widthIn(max = 136.dp), color = colors.onSurfaceVariant,
            overflow = TextOverflow.Ellipsis, softWrap = false, maxLines = 1, style = MaterialTheme.typography.bodyMedium,
        )
        // Adding the name to the description lets a screen reader tell apart several remove
        // buttons.
        IconAction(Glyph.CLOSE, "移除附件 $name", { remove(uri) }, tint = colors.onSurfaceVariant)
    }
}

// Hands the attachment's file to another app through the FileProvider.
internal fun openChatFile(context: Context, attachment: ChatAttachment, model: CampusModel) {
    // getUriForFile throws when the file lies outside the provider's configured paths, and any
    // such failure is logged instead of crashing the tap handler.
    runCatching { ChatFiles(context).uri(attachment) }
        .onSuccess(model::openFileUri)
        .onFailure(model::log)
}

/**
 * The size is formatted in the device locale's short units and followed by the kind's label,
 * separated by a middle dot.
 */
private fun sizeLabel(context: Context, attachment: ChatAttachment) =
    "${Formatter.formatShortFileSize(context, attachment.bytes)} · ${attachment.kind.label}"
