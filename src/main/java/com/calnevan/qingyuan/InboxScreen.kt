/*
 * Compose screens for the messaging side: an inbox with notice-category tiles above the chat list,
 * a per-category notice list, a search directory of classmates and groups, and a group-creation
 * form. Data arrives as `CampusData` or plain lists, and every navigation or action goes back out
 * through callbacks. `NoticeCategoryScreen` is the one screen that changes data itself, through
 * `model.markRead`. Only local UI state is held here. The query, group name and selection use
 * `rememberSaveable`, so they survive configuration changes, while the menu flag does not.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lays out a centred title bar with a menu button, then a lazy list whose first item is the row of
 * category tiles and divider, followed by one row per chat in the order of `data.chats`.
 */
@Composable
fun InboxScreen(data: CampusData, openCategory: (NoticeType) -> Unit, openChat: (Long) -> Unit, onAction: (InboxAction) -> Unit) {
    val colors = MaterialTheme.colorScheme
    // This flag is the dropdown's expanded state. Dismissing the menu and choosing an item both
    // reset it, and because it uses plain `remember` it resets to closed on recreation.
    var menu by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize().background(colors.surface)) {
        CenteredBar("消息", end = {
            Surface(
                onClick = { menu = true },
                modifier = Modifier.size(48.dp).semantics { contentDescription = "会话菜单" },
                shape = CircleShape,
                color = Color.Transparent,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Box(Modifier.size(size = 33.dp).background(colors.surfaceVariant, CircleShape), Alignment.Center) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CampusIcon(Glyph.PLUS, colors.onSurface, 12.dp)
                            Text("菜单", color = colors.onSurface, fontSize = 10.sp, lineHeight = 11.sp)
                        }
                    }
                }
            }
            DropdownMenu(
                menu,
                { menu = false },
                shape = RoundedCornerShape(13.dp),
                containerColor = colors.surface,
                tonalElevation = 0.dp,
                shadowElevation = 5.dp,
            ) {
                // One item per `InboxAction` entry in declaration order. The click closes the menu
                // before forwarding the action, so the callback can navigate away without leaving
                // the menu open.
                InboxAction.entries.forEach {
                    DropdownMenuItem({ Text(it.label) }, { menu = false; onAction(it) }, leadingIcon = { CampusIcon(it.icon, colors.onSurfaceVariant, 19.dp) })
                }
            }
        })
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 12.dp)) {
            // The string key cannot collide with the `Long` chat ids used as keys below.
            item(key = "categories") {
                Row(Modifier.fillMaxWidth().padding(horizontal = 7.dp, vertical = 13.dp)) {
                    // Each tile takes an equal share of the row via `weight(1f)`. Its badge counts
                    // only unread notices of that type, so a type with three notices, one unread,
                    // shows 1.
                    NoticeType.entries.forEach { type ->
                        val count = data.notices.count { it.type == type && !it.read }
                        val (glyph, room) = noticeLook(type)
                        val style = roomStyle(room)
                        Surface(
                            onClick = { openCategory(type) },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(12.dp),
                            color = colors.surface,
                        ) {
                            Column(
                                Modifier.padding(vertical = 7.dp),
                                verticalArrangement = Arrangement.spacedBy(8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally,
                            ) {
                                Box(Modifier.size(size = 53.dp), Alignment.Center) {
                                    Box(Modifier.size(size = 47.dp).background(style.background, CircleShape), Alignment.Center) {
                                        CampusIcon(glyph, style.foreground, 23.dp)
                                    }
                                    // The 53dp box is 6dp wider than the 47dp circle, so the
                                    // top-end badge sits over the circle's edge rather than inside
                                    // it.
                                    if (count > 0) UnreadCount(count, Modifier.align(Alignment.TopEnd))
                                }
                                Text(type.label, maxLines = 1, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                }
                HorizontalDivider(color = colors.outlineVariant)
            }
            // The category header stays above this placeholder, so an empty chat list still shows
            // the tiles.
            if (data.chats.isEmpty()) item { EmptyCampus("暂时没有") }
            // Chat ids are the item keys and must be unique within `data.chats`, since LazyColumn
            // rejects duplicate keys.
            items(data.chats, key = { it.id }) { chat -> ChatInboxRow(chat) { openChat(chat.id) } }
        }
    }
}

/**
 * Lists the notices of one type in the order of `data.notices`, with the category's glyph and room
 * colours on every row.
 */
@Composable
fun NoticeCategoryScreen(type: NoticeType, data: CampusData, model: CampusModel, back: () -> Unit, openNotice: (Long) -> Unit) {
    val colors = MaterialTheme.colorScheme
    val list = data.notices.filter { it.type == type }
    val (glyph, room) = noticeLook(type)
    val style = roomStyle(room)
    Column(Modifier.fillMaxSize().background(colors.surface)) {
        CenteredBar(type.label, back, end = {
            // Only offered while this category still has unread notices
            if (list.any { !it.read }) {
                // Called with only `type`, unlike the per-row call below, which passes a notice
                // id.
                TextButton({ model.markRead(type = type) }) {
                    Text("全部已读")
                }
            }
        })
        HorizontalDivider(color = colors.outlineVariant)
        LazyColumn(contentPadding = PaddingValues(bottom = 14.dp)) {
            // The empty message embeds the category label and reuses its glyph.
            if (list.isEmpty()) item { EmptyCampus("暂时没有${type.label}", icon = glyph) }
            // The notice is marked read through the model before navigation, so it is no longer
            // counted as unread when the user comes back.
            items(list, key = { it.id }) { n -> NoticeRow(n, glyph, style) { model.markRead(n.id); openNotice(n.id) } }
        }
    }
}
/**
 * One chat row: avatar, title with a pinned tag, a one-line preview of the latest message, and the
 * time and alert badge on the right, followed by an inset divider.
 */
@Composable private fun ChatInboxRow(chat: ChatSummary, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Surface(onClick = onClick, color = colors.surface) {
        Row(Modifier.fillMaxWidth().heightIn(min = 73.dp).padding(horizontal = 16.dp, vertical = 9.dp), horizontalArrangement = Arrangement.spacedBy(11.dp), verticalAlignment = Alignment.CenterVertically) {
            ChatAvatar(chat, 47.dp)
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(chat.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleMedium)
                    if (chat.pinned) Text("置顶", color = colors.primary, style = MaterialTheme.typography.labelSmall)
                }
                val latest = chat.latest
                // The author prefix depends on who sent the latest message. An own message gives
                // "我：" and another member in a group gives "author：", while a direct chat or a
                // chat without messages gives an empty prefix.
                val label = latest?.let { if (it.own) "我：" else if (chat.group) "${it.author}：" else "" }.orEmpty()
                // The empty prefix is dropped and the rest joined with no separator. A group
                // message by 李 previewing "好" shows "李：好", and a chat with no latest message shows
                // "暂无消息".
                Text(listOfNotNull(label.takeIf { it.isNotEmpty() }, latest?.preview ?: "暂无消息").joinToString(""), maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodyMedium, color = colors.onSurfaceVariant)
            }
            Column(verticalArrangement = Arrangement.spacedBy(5.dp), horizontalAlignment = Alignment.End) {
                // The time is shown only when a latest message exists, so empty chats have no time
                // label.
                chat.latest?.let { Text(timeLabel(it.createdAt), style = MaterialTheme.typography.labelSmall, color = colors.onSurfaceVariant) }
                // `UnreadCount` caps the number, so 150 alerts display as "99+".
                if (chat.alerts > 0) UnreadCount(chat.alerts)
            }
        }
    }
    // The 16dp padding, 47dp avatar and 11dp spacing add up to 74dp, which starts the divider
    // under the text column.
    HorizontalDivider(Modifier.padding(start = 74.dp, end = 16.dp), color = colors.outlineVariant)
}
/**
 * Group chats get a tinted circle with the group glyph at 53% of `size` (about 25dp for a 47dp
 * avatar). Direct chats draw `Avatar` from the chat title.
 */
@Composable fun ChatAvatar(chat: ChatSummary, size: Dp) {
    if (chat.group) {
        Box(Modifier.size(size = size).background(MaterialTheme.colorScheme.primaryContainer, CircleShape), Alignment.Center) {
            CampusIcon(Glyph.GROUP, MaterialTheme.colorScheme.primary, size * .53f)
        }
    } else Avatar(chat.title, size)
}

@Composable
fun ConversationDirectory(chats: List<ChatSummary>, back: () -> Unit, openChat: (Long) -> Unit, openDirect: (String) -> Unit, joinGroup: (CampusGroup) -> Unit) {
    val colors = MaterialTheme.colorScheme
    var query by rememberSaveable { mutableStateOf("") }
    // Trimming means a blank query becomes the empty string, which every name contains, so the
    // three lists show everything until the user types.
    val search = query.trim()
    val contacts = campusContacts.filter { it.contains(search, ignoreCase = true) }
    val groups = chats.filter { it.group && it.title.contains(search, ignoreCase = true) }
    // A campus group is suggested only if no joined group chat among the current matches has the
    // same title. With "数学群" already joined, it appears under the joined rows and not as a "加入"
    // suggestion.
    val suggestions = campusGroups.filter { it.name.contains(search, ignoreCase = true) && groups.none { joined -> joined.group && joined.title == it.name } }
    Column(Modifier.fillMaxSize().background(colors.surface).imePadding()) {
        CenteredBar("加好友/群", back)
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), label = { Text("搜索") }, leadingIcon = { CampusIcon(Glyph.SEARCH, colors.onSurfaceVariant) }, singleLine = true, shape = RoundedCornerShape(14.dp))
        LazyColumn {
            // The placeholder appears only when all three result lists are empty.
            if (contacts.isEmpty() && groups.isEmpty() && suggestions.isEmpty()) item { EmptyCampus("暂无") }
            if (contacts.isNotEmpty()) {
                item { Text("同学", Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) }
                // Keys carry section prefixes, so a contact and a group with the same name do not
                // clash. Contact names must still be unique among themselves.
                items(contacts, key = { "contact:$it" }) { contact ->
                    val direct = chats.firstOrNull { !it.group && it.title == contact }
                    // A contact with an existing non-group chat whose title equals the name
                    // reopens that chat by id. Any other contact is passed by name to
                    // `openDirect`.
                    Box(Modifier.clickable { if (direct != null) openChat(direct.id) else openDirect(contact) }) { ContactRow(contact) }
                }
            }
            // One "群聊" heading covers both joined groups and suggestions, and it is shown if
            // either list has entries.
            if (groups.isNotEmpty() || suggestions.isNotEmpty()) {
                item { Text("群聊", Modifier.padding(horizontal = 16.dp, vertical = 8.dp)) }
                items(groups, key = { "joined:${it.id}" }) { ChatInboxRow(it) { openChat(it.id) } }
                items(suggestions, key = { "group:${it.name}" }) { group ->
                    Box(Modifier.clickable { joinGroup(group) }) { ContactRow(group.name) { Text("加入", color = colors.primary) } }
                }
            }
        }
    }
}

/**
 * Collects a group name and a set of classmates and hands both to `create`. The caller owns the
 * `creating` flag that disables the button while a request is in progress.
 */
@Composable
fun GroupScreen(back: () -> Unit, creating: Boolean, initialContact: String?, create: (String, List<String>) -> Unit) {
    val colors = MaterialTheme.colorScheme
    var name by rememberSaveable { mutableStateOf("") }
    // Seeded with `initialContact` when it is non-null. Being remembered, the seed applies only on
    // first composition, so a later change to `initialContact` does not alter the selection.
    var selection by rememberSaveable { mutableStateOf(listOfNotNull(initialContact)) }
    Column(Modifier.fillMaxSize().background(colors.surface).imePadding()) {
        CenteredBar("创建群聊", back, end = {
            Button({ create(name, selection) }, enabled = !creating && name.isNotBlank() && selection.size >= 2) {
                Text("创建")
            }
        })
        // Every edit passes through `limitTo(40)` before it is stored.
        OutlinedTextField(name, { name = it.limitTo(40) }, Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), label = { Text("群名称") }, singleLine = true, shape = RoundedCornerShape(14.dp))
        Text("至少选择两位同学", Modifier.padding(start = 16.dp, top = 6.dp, bottom = 6.dp), color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        LazyColumn {
            // Contacts are keyed by their name, so each name in `campusContacts` must be unique.
            items(campusContacts, key = { it }) { contact ->
                val selected = contact in selection
                // The click toggles membership by adding or removing the contact's name. The check
                // captured for this row decides which of the two happens.
                Box(Modifier.clickable { selection = if (selected) selection - contact else selection + contact }) {
                    // With a null `onCheckedChange` the checkbox only displays the state, and
                    // clicks are handled by the surrounding box.
                    ContactRow(contact) { Checkbox(selected, null) }
                }
            }
        }
    }
}
/**
 * Shared row for contacts and group suggestions: a 36dp avatar, the name filling the remaining
 * width, then the optional trailing content, which defaults to nothing.
 */
@Composable private fun ContactRow(name: String, trailing: @Composable () -> Unit = {}) { Row(Modifier.fillMaxWidth().heightIn(min = 56.dp).padding(horizontal = 16.dp, vertical = 7.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(11.dp)) { Avatar(name, 36.dp); Text(name, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall); trailing() } }
/**
 * Red pill of at least 17dp by 17dp that grows sideways with 3dp padding for longer numbers. Any
 * count above 99 is shown as "99+".
 */
@Composable private fun UnreadCount(count: Int, modifier: Modifier = Modifier) { val colors = MaterialTheme.colorScheme; Box(modifier.background(colors.error, CircleShape).widthIn(min = 17.dp).heightIn(min = 17.dp).padding(horizontal = 3.dp), contentAlignment = Alignment.Center) { Text(if (count > 99) "99+" else "$count", color = colors.onError, style = MaterialTheme.typography.labelSmall) } }
/**
 * Maps each notice type to its glyph and a `Room` whose style supplies the tile colours. The
 * `when` has no else branch, so adding a `NoticeType` entry will not compile until a case is added
 * here.
 */
private fun noticeLook(type: NoticeType): Pair<Glyph, Room> = when (type) { NoticeType.REPLY -> Glyph.REPLY to Room.CLUB; NoticeType.LIKE -> Glyph.HEART to Room.DAILY; NoticeType.CAMPUS -> Glyph.WALL to Room.STUDY; NoticeType.SYSTEM -> Glyph.BELL to Room.LOST }

/**
 * Entries appear in the inbox dropdown in this order, each with its label and icon, and the chosen
 * entry is passed to `onAction`.
 */
enum class InboxAction(val label: String, val icon: Glyph) {
    ADD("添加好友", Glyph.PLUS),
    SCAN("扫一扫", Glyph.SCAN),
    GROUP("发起群聊", Glyph.GROUP),
}

/**
 * One notice: a round icon in the category's colours, the title (bold while unread), the body on
 * one line, the time and an unread dot.
 */
@Composable
fun NoticeRow(notice: Notice, glyph: Glyph, style: RoomStyle, onClick: () -> Unit) {
    val colors = MaterialTheme.colorScheme
    Surface(onClick = onClick, color = colors.surface) {
        Row(Modifier.fillMaxWidth().heightIn(min = 68.dp).padding(horizontal = 16.dp, vertical = 10.dp), horizontalArrangement = Arrangement.spacedBy(11.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(42.dp).background(style.background, CircleShape), Alignment.Center) { CampusIcon(glyph, style.foreground, 21.dp) }
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                // The title weight is the main read/unread cue, together with the dot below the
                // time.
                Text(notice.title, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall, fontWeight = if (notice.read) FontWeight.Normal else FontWeight.Bold)
                Text(notice.body, maxLines = 1, overflow = TextOverflow.Ellipsis, color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            Column(verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.End) {
                Text(timeLabel(notice.createdAt), color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                // The dot is drawn only while the notice is unread. It disappears once `markRead`
                // updates the data and the row recomposes.
                if (!notice.read) UnreadDot()
            }
        }
    }
    // 16dp padding plus the 42dp icon plus 11dp spacing puts the divider under the text.
    HorizontalDivider(Modifier.padding(start = 69.dp, end = 16.dp), color = colors.outlineVariant)
}
