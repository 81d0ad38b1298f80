/*
 * Builds two Compose screens for one conversation: a settings page and a message-history search.
 * The settings page groups rows built from the private SettingsCard, SettingsLink and
 * SettingsToggle helpers. Each action goes either to a navigation callback or to CampusModel (pin,
 * mute, clear), and two saveable flags open the QR and clear-confirmation dialogs. The history
 * screen reruns model.searchChat when the chat, query or latest message changes, then filters the
 * results by attachment kind in memory and shows a loading, error, empty or list state. QR
 * rendering and searching both run through produceState, so a spinner shows until each value
 * arrives.
 */
package com.calnevan.qingyuan

import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no copy of the chat's flags, so the pinned and muted switches show chat as passed in and
 * change only when the caller recomposes with an updated ChatSummary after a model call.
 */
@Composable
fun ChatSettingsScreen(
    chat: ChatSummary,
    model: CampusModel,
    back: () -> Unit,
    openHistory: () -> Unit,
    createGroup: (String) -> Unit
) {
    val scheme = MaterialTheme.colorScheme
    // rememberSaveable keeps each dialog open or closed across configuration changes, since the
    // flags are plain Booleans.
    var showQr by rememberSaveable { mutableStateOf(false) }
    var showClear by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(scheme.background)) {
                CenteredBar("聊天设置", back)
                LazyColumn(
                    contentPadding = PaddingValues(14.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    item {
                        SettingsCard {
                            Row(
                                Modifier.fillMaxWidth().padding(14.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                ChatAvatar(chat, 42.dp)
                                Column(Modifier.weight(1f)) {
                                    Text(chat.title, style = MaterialTheme.typography.titleMedium)
                                    if (chat.group) {
                                        // For groups the member line puts one fixed name first and
                                        // then chat.members in order, joined with the Chinese
                                        // enumeration comma; members [A, B] give the fixed name,
                                        // then A, then B.
                                        Text(
                                            (listOf(MY_NICKNAME) + chat.members).joinToString("、"),
                                            color = scheme.onSurfaceVariant,
                                            style = MaterialTheme.typography.bodySmall
                                        )
                                    }
                                }
                            }
                            SettingsDivider()
                            // Both chat types get a QR row and only the label differs between
                            // group and contact; tapping just sets showQr, so ConversationQr
                            // appears on the next composition.
                            SettingsLink(if (chat.group) "群聊二维码" else "联系人二维码") { showQr = true }
                            if (!chat.group) {
                                SettingsDivider()
                                // Starting a group is offered only from one-to-one chats, and the
                                // caller receives this chat's title.
                                SettingsLink("发起群聊") { createGroup(chat.title) }
                            }
                        }
                    }
                    item {
                        SettingsCard {
                            SettingsLink("查找聊天记录", "文字、图片、视频、文件", openHistory)
                        }
                    }
                    item {
                        SettingsCard {
                            // Each toggle passes the new value straight to the model with the chat
                            // id; the switch keeps showing chat.pinned or chat.muted until a new
                            // chat value arrives.
                            SettingsToggle("设为置顶", chat.pinned) { model.pinChat(chat.id, it) }
                            SettingsDivider()
                            SettingsToggle("消息免打扰", chat.muted) { model.muteChat(chat.id, it) }
                        }
                    }
                    item {
                        SettingsCard {
                            // Clearing takes two steps: this row only opens the confirmation
                            // dialog, and model.clearChat runs only from that dialog's confirm
                            // button.
                            SettingsLink("清空聊天记录") { showClear = true }
                        }
                    }
                }
    }

    if (showQr) ConversationQr(chat) { showQr = false }
    // Confirming closes the dialog before clearing by chat.id; cancelling or dismissing only
    // resets showClear and leaves the messages untouched.
    if (showClear) {
        AlertDialog(
            onDismissRequest = { showClear = false },
            title = { Text("清空聊天记录") },
            text = { Text("确认清空这个会话的消息吗？") },
            confirmButton = {
                TextButton(
                    onClick = {
                        showClear = false
                        model.clearChat(chat.id)
                    }
                ) { Text("清空", color = scheme.error) }
            },
            dismissButton = { TextButton(onClick = { showClear = false }) { Text("取消") } }
        )
    }
}

/**
 * Puts a group of rows on one rounded surface and stacks them in a Column, so the dividers between
 * them span the card.
 */
@Composable
private fun SettingsCard(content: @Composable () -> Unit) {
    Surface(
        shape = RoundedCornerShape(13.dp),
        color = MaterialTheme.colorScheme.surface
    ) {
        Column { content() }
    }
}

/**
 * The 14 dp horizontal inset matches the row padding in SettingsLink and SettingsToggle, so
 * dividers line up with the row text.
 */
@Composable
private fun SettingsDivider() {
    HorizontalDivider(
        Modifier.padding(horizontal = 14.dp),
        color = MaterialTheme.colorScheme.outlineVariant
    )
}

/**
 * The title takes the remaining width, followed by an optional detail label and a trailing next
 * glyph. detail defaults to null, so most callers pass only a title and a trailing lambda, while
 * the history row passes all three arguments positionally.
 */
@Composable
private fun SettingsLink(
    title: String,
    detail: String? = null,
    onClick: () -> Unit
) {
    val scheme = MaterialTheme.colorScheme
    // The clickable Surface overload makes the whole row the touch target.
    Surface(onClick = onClick, color = scheme.surface) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 53.dp).padding(horizontal = 14.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
            if (detail != null) {
                Text(detail, color = scheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
            CampusIcon(Glyph.NEXT, scheme.onSurfaceVariant, 16.dp)
        }
    }
}

/**
 * checked is only read here and the caller owns the state; a tap hands the inverted value to
 * onToggle and relies on the caller to pass the new value back.
 */
@Composable
private fun SettingsToggle(
    title: String,
    checked: Boolean,
    onToggle: (Boolean) -> Unit
) {
    Row(
        Modifier
            .fillMaxWidth()
            .toggleable(
                value = checked,
                role = Role.Switch,
                onValueChange = onToggle
            )
            .heightIn(min = 56.dp)
            .padding(horizontal = 14.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.bodyLarge)
        // The whole row handles toggling, so the switch itself takes no callback.
        Switch(
            checked = checked,
            onCheckedChange = null
        )
    }
}

/**
 * Shows a dialog holding a QR code for the conversation, built from a URI and rendered away from
 * the main thread.
 */
@Composable
private fun ConversationQr(chat: ChatSummary, dismiss: () -> Unit) {
    val payload = remember(chat.title, chat.group) {
        Uri.Builder()
            .scheme("qingyuan")
            .authority(if (chat.group) "group" else "contact")
            .appendPath(chat.title)
            .build()
            .toString()
    }
    // Starts as null and restarts when payload changes; createConversationQrBitmap runs on Dispatchers.IO so
    // encoding does not block the UI, and the work is cancelled when the dialog leaves
    // composition.
    val bitmap by produceState<Bitmap?>(initialValue = null, payload) {
        value = withContext(Dispatchers.IO) { createConversationQrBitmap(payload) }
    }
    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(onClick = dismiss) { Text("完成") }
        },
        title = { Text(chat.title) },
        text = {
            Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // Copying the delegated state into a local allows the null check to smart-cast for
                // the Image branch.
                val result = bitmap
                if (result == null) {
                    CircularProgressIndicator()
                } else {
                    Image(
                        bitmap = result.asImageBitmap(),
                        contentDescription = "青苑会话二维码",
                        modifier = Modifier.size(224.dp)
                    )
                }
            }
        }
    )
}

/**
 * Searches one conversation's messages by text and narrows them by attachment kind. Tapping a
 * result opens its file, and tapping an attachment opens a preview.
 */
@Composable
fun ChatHistoryScreen(
    chat: ChatSummary,
    model: CampusModel,
    back: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    var query by rememberSaveable { mutableStateOf("") }
    var selectedKind by rememberSaveable { mutableStateOf<AttachmentKind?>(null) }
    // failed and preview use plain remember, so they reset on recreation while query and
    // selectedKind are restored.
    var failed by remember { mutableStateOf(false) }
    var preview by remember { mutableStateOf<ChatAttachment?>(null) }
    // Reruns when the chat id, query or latest message id changes, so a newly arrived message
    // refreshes the results. Each run first clears failed, and a restart cancels the run before
    // it.
    val searched by produceState<List<ChatMessage>?>(initialValue = null, chat.id, query, chat.latest?.id) {
        failed = false
        try {
            value = model.searchChat(chat.id, query)
        } catch (error: CancellationException) {
            // Cancellation is rethrown so that a superseded search stops quietly instead of
            // showing as a failure.
            throw error
        } catch (error: Exception) {
            // Any other exception sets failed and leaves value as it was, which may be null or an
            // earlier result.
            failed = true
        }
    }
    // Kind filtering works on the list already fetched. With no kind selected every message
    // passes; otherwise a message needs at least one attachment of that kind, so text-only
    // messages drop out.
    val matched = (searched ?: emptyList()).filter { message ->
        selectedKind == null || message.attachments.any { it.kind == selectedKind }
    }
    Column(Modifier.fillMaxSize().background(colors.surface).imePadding()) {
        CenteredBar("查找聊天记录", back)
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            singleLine = true,
            label = { Text("搜索文字") },
            shape = RoundedCornerShape(13.dp),
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 6.dp)
        )
        LazyRow(
            contentPadding = PaddingValues(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(7.dp)
        ) {
            item {
                FilterChip(
                    selected = selectedKind == null,
                    onClick = { selectedKind = null },
                    label = { Text("全部") }
                )
            }
            // One chip per AttachmentKind entry, in declaration order, follows the all chip, and
            // only one kind can be selected at a time.
            items(AttachmentKind.entries) { kind ->
                FilterChip(
                    selected = selectedKind == kind,
                    onClick = { selectedKind = kind },
                    label = { Text(kind.label) }
                )
            }
        }
        when {
            // The branch order matters: failure wins over loading, and loading (null) wins over
            // empty, so the empty message shows only after a search has succeeded.
            failed -> EmptyCampus(
                title = "聊天记录加载失败",
                icon = Glyph.SEARCH
            )
            searched == null -> Box(
                Modifier.fillMaxWidth().padding(20.dp),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp) }
            matched.isEmpty() -> EmptyCampus(
                title = "没有匹配的聊天记录",
                icon = Glyph.SEARCH
            )
            else -> LazyColumn(
                contentPadding = PaddingValues(14.dp, 8.dp)
            ) {
                // Keying by message id keeps each row's identity when results change. Tapping a
                // card calls model.openFileUri only when fileUri returns a non-null URI.
                items(matched, key = { it.id }) { message ->
                    Surface(
                        shape = RoundedCornerShape(13.dp),
                        color = colors.surface,
                        tonalElevation = Elevation.low,
                        modifier = Modifier.fillMaxWidth().clickable { message.fileUri(context)?.let(model::openFileUri) }
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            if (message.body.isNotBlank()) {
                                Text(message.body, color = colors.onSurface, maxLines = 3, overflow = TextOverflow.Ellipsis)
                            }
                            message.attachments.forEach { attachment ->
                                Spacer(Modifier.height(7.dp))
                                AttachmentBubble(
                                    attachment = attachment,
                                    fromMe = message.own,
                                    onOpen = { preview = it },
                                    onSaveLongPress = { openChatFile(context, attachment, model) }
                                )
                            }
                            Spacer(Modifier.height(6.dp))
                            // The footer falls back to the chat title when the sender name is
                            // blank, then adds the formatted time after a middle dot.
                            Text(
                                "${message.author.ifBlank { chat.title }} · ${message.formattedTime()}",
                                color = colors.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }
    }
    // While an attachment is selected its preview is composed after the page. Going back clears
    // preview, and a playback error shows feedback through the model.
    preview?.let { ChatAttachmentPreview(it, onBack = { preview = null }, onPlaybackError = { model.showFeedback("无法播放这个视频") }) }
}
