/*
 * Compose screens for a campus post board: a category list, a single category's feed, search, a
 * notice detail page, a profile hub, an appearance toggle and a saved draft. Every screen reads
 * from a CampusData snapshot handed in by the caller. Changes go out only through CampusModel
 * calls (refresh, setDark, deleteDraft) or through navigation lambdas. RoomScreen and SearchScreen
 * both render their posts through PostList. RoomsScreen and ProfileScreen both build their menu
 * cards from ProfileRow.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Shows the four rooms in two titled cards. Each row's number is the count of that room's posts
 * that are not hidden: three DAILY posts with one hidden show "2". Tapping a row calls
 * onOpen(room), and the header button calls onCompose.
 */
@Composable
fun RoomsScreen(data: CampusData, onOpen: (Room) -> Unit, onCompose: () -> Unit) {
    val palette = MaterialTheme.colorScheme
    // The group title also serves as the LazyColumn item key below, so the titles must stay
    // distinct; LazyColumn throws on duplicate keys.
    val roomGroups = listOf(
        "日常与互助" to listOf(Room.DAILY, Room.STUDY),
        "活动与服务" to listOf(Room.CLUB, Room.LOST),
    )
    Column(Modifier.fillMaxSize().background(palette.background)) {
        Surface(color = palette.surface) {
            Row(
                Modifier.fillMaxWidth().heightIn(min = 55.dp).padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("分类", Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                TextButton(onClick = onCompose) {
                    CampusIcon(Glyph.PLUS, palette.primary, 15.dp)
                    Text("发动态", Modifier.padding(start = 4.dp))
                }
            }
        }
        LazyColumn(
            contentPadding = PaddingValues(start = 12.dp, top = 11.dp, end = 12.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(11.dp),
        ) {
            items(roomGroups, key = { it.first }) { group ->
                Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(group.first, color = palette.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                    Surface(
                        Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), palette.surface,
                        border = BorderStroke(1.dp, palette.outlineVariant),
                    ) {
                        Column {
                            // Each row scans all of data.posts on every recomposition, so the cost
                            // grows with rooms times posts.
                            group.second.forEachIndexed { rowIndex, room ->
                                val count = data.posts.count { it.room == room && !it.hidden }
                                // The divider flag is true for every row but the last in its card:
                                // with two rooms, index 0 gets a divider and index 1 does not.
                                ProfileRow(room.label, roomStyle(room).icon, count.toString(), rowIndex < group.second.lastIndex) { onOpen(room) }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows one room: a page bar with back and compose actions, a banner coloured by roomStyle(room)
 * with the room description, then the posts from data.feed(room) in PostList.
 */
@Composable
fun RoomScreen(
    room: Room,
    data: CampusData,
    model: CampusModel,
    back: () -> Unit,
    openPost: (Long) -> Unit,
    openComments: (Long) -> Unit,
    compose: () -> Unit,
) {
    Column(Modifier.fillMaxSize()) {
        PageBar(room.label, back) {
            // The 48dp minimum height keeps the compose action a full-size touch target inside the
            // bar.
            TextButton(onClick = compose, modifier = Modifier.heightIn(min = 48.dp)) {
                CampusIcon(Glyph.PLUS, MaterialTheme.colorScheme.primary, 16.dp)
                Text("发动态", maxLines = 1)
            }
        }
        val style = roomStyle(room)
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 4.dp, bottom = 6.dp)
                .clip(RoundedCornerShape(14.dp)).background(style.background).padding(14.dp),
            horizontalArrangement = Arrangement.spacedBy(9.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CampusIcon(style.icon, style.foreground, 22.dp)
            Text(room.description, color = style.foreground, style = MaterialTheme.typography.bodyMedium)
        }
        // openComments is passed explicitly here; if it were left out, PostList would send comment
        // taps to openPost.
        PostList(data.feed(room), data, model, openPost, "这个分类还没有帖子", openComments = openComments)
    }
}

/**
 * Live search: the results follow the text field on every keystroke, and a blank query shows a
 * hint instead of a list.
 */
@Composable
fun SearchScreen(
    data: CampusData,
    model: CampusModel,
    back: () -> Unit,
    openPost: (Long) -> Unit,
    openComments: (Long) -> Unit,
) {
    // rememberSaveable keeps the typed query across configuration changes and saved-state
    // restoration.
    var query by rememberSaveable { mutableStateOf("") }
    val focus = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val keyboard = LocalSoftwareKeyboardController.current
    // Saved rather than remembered, so that after rotation the LaunchedEffect below, which runs
    // again on recreation, does not move focus and reopen the keyboard a second time.
    var firstOpen by rememberSaveable { mutableStateOf(true) }
    Column(Modifier.fillMaxSize().imePadding()) {
        PageBar("搜索帖子", back)
        TextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).focusRequester(focus),
            label = { Text("搜校园墙") },
            leadingIcon = { CampusIcon(Glyph.SEARCH, MaterialTheme.colorScheme.onSurfaceVariant, 15.dp) },
            trailingIcon = {
                if (query.isNotEmpty()) IconAction(Glyph.CLOSE, "清空搜索", { query = "" })
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus(); keyboard?.hide() }),
            singleLine = true,
            shape = RoundedCornerShape(14.dp),
        )
        // A whitespace-only query counts as empty, so "  " shows the hint and never calls
        // data.feed.
        if (query.isBlank()) {
            EmptyCampus(
                "搜索校园墙",
                "试试「校卡」「钥匙扣」或「篮球赛」。",
                Glyph.SEARCH,
            )
        } else {
            // Restart the result list whenever the trimmed query changes.
            key(query.trim()) {
                // data.feed gets the untrimmed query while the key uses the trimmed one. Typing
                // "篮球" then "篮球 " keeps the same key, so the list keeps its scroll position even
                // though the feed is asked again.
                PostList(
                    posts = data.feed(search = query),
                    data = data,
                    model = model,
                    openPost = openPost,
                    emptyTitle = "没有找到相关帖子",
                    emptyIcon = Glyph.SEARCH,
                    openComments = openComments,
                )
            }
        }
    }
    // The effect runs after the first composition has attached the FocusRequester to the
    // TextField; calling requestFocus before that attachment throws.
    LaunchedEffect(Unit) {
        if (firstOpen) {
            focus.requestFocus()
            // Clearing the flag after the request limits autofocus to the first entry, for as long
            // as the saved state lives.
            firstOpen = false
        }
    }
}

/**
 * Shared feed list. It wraps a LazyColumn in pull-to-refresh tied to the model, lets callers add
 * leading items through header, and shows one empty-state item when posts is empty. The header is
 * still drawn in that case.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PostList(
    posts: List<Post>,
    data: CampusData,
    model: CampusModel,
    openPost: (Long) -> Unit,
    emptyTitle: String,
    emptyIcon: Glyph = Glyph.POST,
    openComments: (Long) -> Unit = openPost,
    header: LazyListScope.() -> Unit = {},
) {
    // The indicator is shown only while model.refreshing is true. Pulling calls model.refresh, so
    // the model must set refreshing and clear it again or the spinner stays up.
    PullToRefreshBox(model.refreshing, onRefresh = model::refresh, Modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.fillMaxSize().testTag("post-feed"),
            contentPadding = PaddingValues(start = 12.dp, top = 10.dp, end = 12.dp, bottom = 14.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            header()
            if (posts.isEmpty()) item { EmptyCampus(emptyTitle, icon = emptyIcon) }
            // Items are keyed by post id, so a list holding the same id twice makes LazyColumn
            // throw.
            items(posts, key = { it.id }) { post ->
                val palette = MaterialTheme.colorScheme
                // Two tap targets open the full post: the card itself and the row below it.
                PostCard(
                    post,
                    data.replies[post.id].orEmpty().size,
                    PostOpenAction(openPost, post),
                    PostCommentsAction(openComments, post),
                    PostLikeToggle(model, post),
                    PostSaveToggle(model, post),
                ) { PostOptions(post, model) }
                Row(
                    Modifier.fillMaxWidth().clickable { openPost(post.id) }.padding(horizontal = 2.dp, vertical = 7.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(5.dp)
                ) {
                    CampusIcon(Glyph.COMMENT, palette.onSurfaceVariant, 15.dp)
                    Text("展开全文", color = palette.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
            }
        }
    }
}

/**
 * The caller's modifier comes first, so anything it adds, such as padding, is applied before the
 * fixed 7dp size and circular clip.
 */
@Composable
fun UnreadDot(modifier: Modifier = Modifier) {
    Box(modifier.size(7.dp).clip(CircleShape).background(MaterialTheme.colorScheme.error))
}

/**
 * Notice detail page. A null notice keeps the page bar but shows an empty state in place of the
 * content.
 */
@Composable
fun NoticeScreen(notice: Notice?, back: () -> Unit, openPost: (Long) -> Unit) {
    Column(Modifier.fillMaxSize()) {
        PageBar("消息详情", back)
        if (notice == null) {
            EmptyCampus("这条消息已不可用", icon = Glyph.MESSAGE)
            // Leaves only the outer Column's content lambda, so the card below is skipped but the
            // bar composed above stays on screen.
            return@Column
        }
        // weight(1f) gives the scroll area whatever height is left under the bar, so a long body
        // scrolls while the bar stays fixed.
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState())) {
            Surface(
                Modifier.fillMaxWidth().padding(16.dp), RoundedCornerShape(16.dp),
                MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            ) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(notice.title, style = MaterialTheme.typography.titleLarge)
                    Text(timeLabel(notice.createdAt), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                    Text(notice.body, style = MaterialTheme.typography.bodyLarge)
                    // The open-post button appears only when the notice carries a postId.
                    notice.postId?.let { id ->
                        TextButton(onClick = { openPost(id) }, modifier = Modifier.heightIn(min = 48.dp)) {
                            Text("查看帖子")
                        }
                    }
                }
            }
        }
    }
}

/**
 * Profile hub. Each entry calls onOpen with a fixed route string ("account", "own", "saved",
 * "draft", "appearance"), so the caller's handler must recognise exactly these strings.
 */
@Composable
fun ProfileScreen(data: CampusData, account: SignedInAccount?, onOpen: (String) -> Unit) {
    val palette = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        Text("我的", style = MaterialTheme.typography.headlineSmall)
        Surface(
            onClick = { onOpen("account") },
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            color = palette.primaryContainer,
            border = BorderStroke(1.dp, palette.outlineVariant),
        ) {
            Row(
                Modifier.padding(15.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // When signed out, Avatar gets an empty name, and the title falls back to the
                // sign-in prompt.
                Avatar(account?.displayName.orEmpty(), 60.dp)
                Column(Modifier.weight(1f)) {
                    Text(account?.displayName ?: "登录 / 注册", color = palette.onPrimaryContainer, style = MaterialTheme.typography.titleLarge)
                    // The email line is shown only when an account exists and its email is not
                    // blank.
                    account?.email?.takeIf { it.isNotBlank() }?.let {
                        Text(it, color = palette.onPrimaryContainer, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        }
        Surface(
            Modifier.fillMaxWidth(), RoundedCornerShape(16.dp), palette.surface,
            border = BorderStroke(1.dp, palette.outlineVariant),
        ) {
            Column {
                // The own count includes hidden posts, while the saved count below leaves them
                // out: two saved posts with one hidden show "1".
                ProfileRow("我的帖子", Glyph.POST, data.posts.count { it.own }.toString(), onClick = { onOpen("own") })
                ProfileRow("收藏", Glyph.BOOKMARK, data.posts.count { it.saved && !it.hidden }.toString(), onClick = { onOpen("saved") })
                // A draft is either present or absent, so the value reads "1" or nothing at all.
                ProfileRow("草稿", Glyph.DRAFT, if (data.draft != null) "1" else null, onClick = { onOpen("draft") })
                ProfileRow("外观", Glyph.THEME, if (data.dark) "深色" else "浅色", divider = false, onClick = { onOpen("appearance") })
            }
        }
    }
}

/**
 * Menu row: icon, label, an optional value and a chevron on one clickable surface. A null value
 * drops the value text.
 */
@Composable
private fun ProfileRow(label: String, icon: Glyph, value: String?, divider: Boolean = true, onClick: () -> Unit) {
    val palette = MaterialTheme.colorScheme
    Surface(onClick = onClick, modifier = Modifier.fillMaxWidth(), color = palette.surface) {
        Row(
            Modifier.heightIn(min = 55.dp).padding(horizontal = 13.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            CampusIcon(icon, palette.primary)
            Text(label, Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
            value?.let { Text(it, color = palette.onSurfaceVariant, style = MaterialTheme.typography.labelMedium) }
            CampusIcon(Glyph.NEXT, palette.outline, 17.dp)
        }
    }
    // The divider is emitted as a sibling after the Surface, so it lands in the caller's Column
    // under the row and sits outside the click area.
    if (divider) HorizontalDivider(Modifier.padding(horizontal = 13.dp), color = palette.outlineVariant)
}

/**
 * Dark-theme setting. The whole row is one toggle carrying switch semantics, and it reports the
 * flipped value to model.setDark.
 */
@Composable
fun AppearanceScreen(dark: Boolean, model: CampusModel, back: () -> Unit) {
    val palette = MaterialTheme.colorScheme
    Column(Modifier.fillMaxSize()) {
        PageBar("外观", back)
        Surface(
            Modifier.fillMaxWidth().padding(16.dp), RoundedCornerShape(16.dp), palette.surface,
            border = BorderStroke(1.dp, palette.outlineVariant),
        ) {
            Row(
                Modifier
                    .toggleable(dark, role = Role.Switch, onValueChange = model::setDark)
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                CampusIcon(Glyph.THEME, palette.primary)
                Text("深色主题", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                // onCheckedChange is null, so the Switch only displays the state and taps fall
                // through to the row's toggleable; the row is the single target and reports the
                // change once.
                Switch(checked = dark, onCheckedChange = null)
            }
        }
    }
}

/**
 * Draft page. With no draft it offers to start writing; with a draft it shows a summary, a button
 * to keep editing and a confirmed delete.
 */
@Composable
fun DraftScreen(draft: Draft?, model: CampusModel, back: () -> Unit, openEditor: () -> Unit) {
    // rememberSaveable keeps the confirmation dialog open across rotation.
    var deleting by rememberSaveable { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        PageBar("草稿", back)
        if (draft == null) {
            EmptyCampus(
                title = "还没有草稿",
                body = "写到一半的帖子可以先保存，之后再继续。",
                icon = Glyph.DRAFT,
                action = "去写帖子",
                onAction = openEditor,
            )
        } else {
            val palette = MaterialTheme.colorScheme
            Surface(
                Modifier.fillMaxWidth().padding(16.dp), RoundedCornerShape(16.dp), palette.surface,
                border = BorderStroke(1.dp, palette.outlineVariant),
            ) {
                Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The room tag appears only when the draft has a room chosen.
                    draft.room?.let { RoomTag(it) }
                    // A blank title shows a placeholder, so the card always has a heading even for
                    // a body-only draft.
                    Text(draft.title.ifBlank { "未填写标题" }, style = MaterialTheme.typography.titleMedium)
                    if (draft.body.isNotBlank()) {
                        Text(
                            draft.body,
                            maxLines = 3,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                    // Photos are summarised only by their count, for example "2 张照片".
                    if (draft.photos.isNotEmpty()) Text("${draft.photos.size} 张照片", style = MaterialTheme.typography.bodySmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Button(onClick = openEditor) { Text("继续编辑") }
                        TextButton(onClick = { deleting = true }) {
                            Text("删除草稿")
                        }
                    }
                }
            }
        }

    }
    // The dialog sits outside the Column and overlays the whole screen. Confirm clears the flag
    // before calling model.deleteDraft; cancel and dismiss only clear the flag.
    if (deleting) {
        AlertDialog(
            onDismissRequest = { deleting = false },
            confirmButton = {
                TextButton(onClick = {
                    deleting = false
                    model.deleteDraft()
                }) { Text("删除") }
            },
            dismissButton = { TextButton(onClick = { deleting = false }) { Text("取消") } },
            title = { Text("删除草稿") },
            text = { Text("删除后，这份草稿内容将无法找回。") },
        )
    }
}
