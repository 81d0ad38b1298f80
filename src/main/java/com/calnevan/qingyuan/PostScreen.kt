/*
 * One post with its replies. Top-level replies (no parent, or a parent no longer in the list) are
 * list items; every deeper reply is drawn under its top-level ancestor when that thread is
 * expanded. A composer at the bottom replies to the post or to a chosen reply. PostOptions is the
 * report / delete / hide menu that both this screen and the feed cards use.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun PostScreen(post: Post?, replies: List<Reply>, model: CampusModel, back: () -> Unit, focusComments: Boolean) {
    val colors = MaterialTheme.colorScheme
    Column(Modifier.fillMaxSize().background(colors.surface).imePadding()) {
        PageBar("帖子详情", back)
        if (post == null) {
            EmptyCampus("这条帖子已不可用", icon = Glyph.POST, action = "返回", onAction = back)
            return@Column
        }
        val expanded = remember(post.id) { mutableStateOf(listOf<Long>()) }
        val target = remember(post.id) { mutableStateOf<Long?>(null) }
        val composing = remember(post.id) { mutableStateOf(false) }
        val deleting = remember(post.id) { mutableStateOf<Long?>(null) }
        var preview by remember { mutableStateOf<String?>(null) }
        val listState = rememberLazyListState()
        val byId = replies.associateBy { it.id }
        val tops = replies.filter { it.parentId?.let(byId::get) == null }
        // Deeper replies grouped by their top-level ancestor; the walk is bounded so a parent
        // cycle cannot loop.
        val threads = replies.filter { it.parentId?.let(byId::get) != null }.groupBy { reply ->
            var root = reply
            repeat(replies.size) { root = root.parentId?.let(byId::get) ?: return@groupBy root.id }
            root.id
        }
        LaunchedEffect(post.id, focusComments) { if (focusComments) listState.scrollToItem(1) }
        LazyColumn(Modifier.weight(1f), listState, PaddingValues(bottom = 12.dp)) {
            item(key = "post") {
                Column(Modifier.padding(horizontal = 16.dp, vertical = 6.dp), verticalArrangement = Arrangement.spacedBy(9.dp)) {
                    PostByline(post)
                    RoomTag(post.room)
                    Text(post.title, style = MaterialTheme.typography.titleLarge)
                    Text(post.body, style = MaterialTheme.typography.bodyLarge)
                    if (post.photos.isNotEmpty()) PhotoGallery(post.photos, onOpen = { preview = it })
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        PostAction(Glyph.HEART, if (post.liked) "取消点赞" else "点赞", post.likes.toString(), post.liked, PostLikeToggle(model, post))
                        PostAction(Glyph.BOOKMARK, if (post.saved) "取消收藏" else "收藏", post.saves.toString(), post.saved, PostSaveToggle(model, post))
                        Spacer(Modifier.weight(1f))
                        PostOptions(post, model)
                    }
                }
                HorizontalDivider(color = colors.outlineVariant)
            }
            item(key = "comments") {
                Text("评论 ${replies.size}", Modifier.padding(horizontal = 16.dp, vertical = 12.dp), style = MaterialTheme.typography.titleMedium)
            }
            if (replies.isEmpty()) item { EmptyCampus("还没有评论", icon = Glyph.COMMENT) }
            items(tops, key = { it.id }) { reply ->
                val children = threads[reply.id].orEmpty()
                val opened = reply.id in expanded.value
                Column {
                    ReplyLine(
                        reply, reply.author == post.author, null, false,
                        ReplyClickAction(model, reply, target, composing),
                        ReplyReactionAction(model, reply),
                        DeleteReplyAction(reply, deleting),
                    )
                    if (opened) children.forEach { child ->
                        ReplyLine(
                            child, child.author == post.author, byId[child.parentId]?.author, true,
                            ChildReplyClickAction(model, child, target, composing),
                            ChildReplyReactionAction(model, child),
                            DeleteChildReplyAction(child, deleting),
                        )
                    }
                    if (children.isNotEmpty()) {
                        TextButton(ToggleExpandedAction(opened, reply, expanded), Modifier.padding(start = 53.dp)) {
                            Text(if (opened) "收起回复" else "展开 ${children.size} 条回复")
                        }
                    }
                    HorizontalDivider(Modifier.padding(start = 54.dp, end = 14.dp), color = colors.outlineVariant)
                }
            }
        }
        ReplyComposer(post, replies, model, target, composing)
        preview?.let { PhotoPreview(it) { preview = null } }
        deleting.value?.let { id ->
            AlertDialog(
                onDismissRequest = { deleting.value = null },
                title = { Text("删除评论") },
                text = { Text("删除后，这条评论将无法找回。") },
                confirmButton = { TextButton({ deleting.value = null; model.deleteReply(id) }) { Text("删除", color = colors.error) } },
                dismissButton = { TextButton({ deleting.value = null }) { Text("取消") } },
            )
        }
    }
}

/**
 * One reply: avatar, author with a 楼主 badge for the post's author, the body (prefixed with the
 * replied-to author for nested lines), time, 回复, like / dislike and 删除 on one's own replies.
 */
@Composable
private fun ReplyLine(
    reply: Reply,
    isPostAuthor: Boolean,
    parentAuthor: String?,
    nested: Boolean,
    onReply: () -> Unit,
    onReact: (ReplyReaction) -> Unit,
    onDelete: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    val liked = reply.reaction == ReplyReaction.LIKE
    val disliked = reply.reaction == ReplyReaction.DISLIKE
    Row(
        Modifier.fillMaxWidth().padding(start = if (nested) 54.dp else 14.dp, top = 10.dp, end = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Avatar(reply.author, if (nested) 26.dp else 32.dp)
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(reply.author, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall)
                if (isPostAuthor) {
                    Text(
                        "楼主",
                        Modifier.background(colors.primaryContainer, RoundedCornerShape(4.dp)).padding(horizontal = 5.dp, vertical = 1.dp),
                        color = colors.onPrimaryContainer,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
            Text(if (parentAuthor != null) "回复 $parentAuthor：${reply.body}" else reply.body, style = MaterialTheme.typography.bodyMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(timeLabel(reply.createdAt), Modifier.weight(1f), color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                TextButton(onReply) { Text("回复") }
                PostAction(Glyph.HEART, if (liked) "取消点赞" else "点赞", reply.likes.toString(), liked) { onReact(ReplyReaction.LIKE) }
                PostAction(Glyph.DISLIKE, if (disliked) "取消踩" else "踩", null, disliked) { onReact(ReplyReaction.DISLIKE) }
                if (reply.own) TextButton(onDelete) { Text("删除", color = colors.error) }
            }
        }
    }
}

/**
 * The bottom bar: 当前暂停评论 while comments are closed, else a 写评论… button that opens a field
 * replying to the post, or to the reply whose 回复 was tapped.
 */
@Composable
private fun ReplyComposer(post: Post, replies: List<Reply>, model: CampusModel, target: MutableState<Long?>, composing: MutableState<Boolean>) {
    val colors = MaterialTheme.colorScheme
    var text by rememberSaveable(post.id) { mutableStateOf("") }
    HorizontalDivider(color = colors.outlineVariant)
    Column(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        if (model.operations?.commentsOpen == false) {
            Text("当前暂停评论", Modifier.padding(vertical = 8.dp), color = colors.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
        } else if (!composing.value) {
            Surface(
                onClick = { target.value = null; composing.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(20.dp),
                color = colors.surfaceVariant,
            ) {
                Text("写评论…", Modifier.padding(horizontal = 14.dp, vertical = 10.dp), color = colors.onSurfaceVariant)
            }
        } else {
            val focus = remember { FocusRequester() }
            LaunchedEffect(target.value) { focus.requestFocus() }
            target.value?.let { id -> replies.firstOrNull { it.id == id } }?.let {
                Text("回复 ${it.author}", color = colors.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                IconAction(Glyph.CLOSE, "取消评论", { composing.value = false; target.value = null })
                OutlinedTextField(
                    text, { text = it }, Modifier.weight(1f).focusRequester(focus),
                    placeholder = { Text("写评论…") }, maxLines = 4, shape = RoundedCornerShape(14.dp),
                )
                Button({ model.reply(post.id, text, target.value) { text = ""; composing.value = false; target.value = null } }, enabled = text.isNotBlank()) {
                    Text("发送")
                }
            }
        }
    }
}

/**
 * The post's options menu: 举报 with a reason, 删除 (own posts, confirmed) and 隐藏.
 */
@Composable
fun PostOptions(post: Post, model: CampusModel) {
    val colors = MaterialTheme.colorScheme
    var menu by remember { mutableStateOf(false) }
    var dialog by rememberSaveable { mutableStateOf<String?>(null) }
    Box {
        IconAction(Glyph.NEXT, "更多操作", { menu = true }, tint = colors.onSurfaceVariant)
        DropdownMenu(menu, { menu = false }) {
            DropdownMenuItem({ Text("举报") }, { menu = false; dialog = "report" })
            if (post.own) DropdownMenuItem({ Text("删除", color = colors.error) }, { menu = false; dialog = "delete" })
            DropdownMenuItem({ Text("隐藏") }, { menu = false; model.hide(post.id) })
        }
    }
    when (dialog) {
        "report" -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = { Text("举报帖子") },
            text = {
                Column {
                    listOf("广告", "不友善", "其他").forEach { reason ->
                        TextButton({ dialog = null; model.report(post, reason) }, Modifier.fillMaxWidth()) { Text(reason) }
                    }
                }
            },
            confirmButton = { TextButton({ dialog = null }) { Text("取消") } },
        )
        "delete" -> AlertDialog(
            onDismissRequest = { dialog = null },
            title = { Text("删除帖子") },
            text = { Text("删除后，这条帖子将无法找回。") },
            confirmButton = { TextButton({ dialog = null; model.deletePost(post.id) }) { Text("删除", color = colors.error) } },
            dismissButton = { TextButton({ dialog = null }) { Text("取消") } },
        )
    }
}
