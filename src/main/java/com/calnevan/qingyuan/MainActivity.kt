/*
 * Hosts the app's single Compose activity and its navigation, which is a selected tab plus a
 * saveable stack of string routes such as "post:12" or "chat-settings:3". The top route picks
 * which screen is drawn. Tab and stack are folded into a ScreenLocation that drives an
 * AnimatedContent, so each tab switch, push or pop animates, and each page gets its own
 * saved-state slot under ScreenLocation.key. Screens never change the stack themselves; they call
 * navigate or back lambdas that act only while their page is still on top. CampusModel supplies
 * data, operations status, feedback and editor exits, and AccountModel supplies the signed-in
 * profile.
 */
package com.calnevan.qingyuan

import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import com.calnevan.qingyuan.ui.theme.QingYuanTheme
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.collectLatest

/**
 * Only wires the two view models together and sets the Compose content; all navigation and page
 * state lives in CampusApp.
 */
class MainActivity : ComponentActivity() {
    /**
     * Both models come from viewModels(), so they are scoped to this activity and survive
     * configuration changes such as rotation.
     */
    private val model: CampusModel by viewModels()
    private val accounts: AccountModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The campus model asks the account model for the signed-in token and account id.
        model.accounts = accounts
        setContent {
            // Until the first data arrives model.data is null and the light theme is used; after
            // that the stored dark flag picks the theme.
            QingYuanTheme(darkTheme = model.data?.dark ?: false) { CampusApp(model, accounts) }
        }
    }
}

/**
 * Stores the route stack as a plain list of strings so rememberSaveable can put it in saved
 * instance state; restore copies the list it gets back into a new List.
 */
private val routeSaver = listSaver<List<String>, String>(
    save = { it },
    restore = { it.toList() },
)

// Moves within one tab slide by stack depth; every other change only cross-fades.
private fun AnimatedContentTransitionScope<ScreenLocation>.pageMotion(
    from: ScreenLocation,
    to: ScreenLocation,
): ContentTransform {
    // The fade-in (170 ms) is longer than the fade-out (135 ms), so the old page is gone before
    // the new one is fully shown.
    val enter = fadeIn(animationSpec = tween(durationMillis = 170))
    val exit = fadeOut(animationSpec = tween(durationMillis = 135))
    // Both pages must be loaded, so the switch from the loading placeholder to the first real page
    // falls through to the plain cross-fade, as tab changes do.
    if (from.loaded && to.loaded && from.tab == to.tab) {
        // Equal or deeper stacks count as forward. On a page 1100 px wide, a push gives direction
        // 1: the new page starts 100 px to the right and the old one drifts 50 px left. A pop
        // gives -1 and mirrors both offsets.
        val direction = if (from.stack.size <= to.stack.size) 1 else -1
        return (
            enter + slideInHorizontally(
                animationSpec = tween(durationMillis = 210, easing = FastOutSlowInEasing),
                initialOffsetX = { size -> direction * size / 11 },
            )
        ) togetherWith (
            exit + slideOutHorizontally(
                animationSpec = tween(durationMillis = 190, easing = FastOutSlowInEasing),
                targetOffsetX = { size -> -direction * size / 22 },
            )
        ) using null
    }
    // Passing null as the size transform stops the container from animating between the sizes of
    // the two pages.
    return enter togetherWith exit using null
}

@Composable
fun CampusApp(model: CampusModel, accounts: AccountModel) {
    // The snackbar state uses plain remember, so a snackbar on screen during a configuration
    // change is not brought back.
    val snackbar = remember { SnackbarHostState() }
    // Holds the rememberSaveable state of every page, one entry per ScreenLocation.key, so popping
    // back to a page restores what its screens saved, such as inputs.
    val screens = rememberSaveableStateHolder()
    var tab by rememberSaveable { mutableStateOf(Tab.WALL) }
    // Holds the routes above the current tab's root; an empty stack shows the root screen. A
    // single stack serves all tabs. This works because tab is only set from the bottom bar, which
    // is drawn only when the stack is empty.
    var stack by rememberSaveable(stateSaver = routeSaver) { mutableStateOf(emptyList<String>()) }
    val route = stack.lastOrNull()
    // Editor routes are "editor" or "editor:<room name>". While one is on top, the BackHandler
    // below is disabled, and the editor leaves through model.editorExits.
    val editorOpen = route != null && route.startsWith("editor")
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    LaunchedEffect(model, lifecycle) {
        // boot runs each time the activity reaches RESUMED, and its coroutine is cancelled when
        // the activity drops below that state.
        lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) { model.boot() }
    }
    val accountId = accounts.profile?.id
    // Runs on first composition and again whenever the signed-in account id changes, to or from
    // null included. The operations status is checked before the model hears of the new account.
    LaunchedEffect(accountId) {
        model.checkOperations(true)
        model.accountChanged(accountId)
    }
    val operations = model.operations
    fun push(route: String) {
        // Pushing the route that is already on top does nothing, so a double tap on the same link
        // adds only one page.
        if (stack.lastOrNull() != route) {
            stack = stack + route
        }
    }
    // Drops the saved state of the top page before removing it from the stack.
    fun pop() {
        if (stack.isEmpty()) return
        // This key must be built exactly like ScreenLocation.key. If it differs, the popped page's
        // state stays in the holder and comes back when the same route is pushed again at that
        // depth.
        screens.removeState(tab.name + stack.joinToString("/", "/"))
        stack = stack.dropLast(1)
    }
    val openPost = { id: Long ->
        push("post:$id")
    }
    // The editor is refused only when operations are known and posting is closed; a null
    // operations value lets it through. beginEditor runs before the push, so a draft exists by the
    // time the editor page composes.
    val openEditor = { room: Room? ->
        if (operations?.postsOpen == false) {
            model.showFeedback("当前暂停发帖")
        } else {
            model.beginEditor(room)
            push(room?.let { "editor:${it.name}" } ?: "editor")
        }
    }
    // Back pops one page from any route that is not an editor. At a tab root the handler is
    // disabled and the system handles back.
    BackHandler(route != null && !editorOpen) { pop() }
    LaunchedEffect(model) {
        // collectLatest cancels the display of the previous message when a new one arrives, so in
        // a burst of feedback the newest message wins.
        model.feedback.collectLatest { message -> snackbar.showCampusFeedback(model, message) }
    }
    LaunchedEffect(model) {
        // The editor page is popped first; if the exit carries a post id, that post's page is
        // pushed in its place. This outer openPost pushes without the isCurrent check that page
        // links use.
        model.editorExits.collect { exit ->
            pop()
            exit.postId?.let(openPost)
        }
    }
    val data = model.data
    // loaded is part of the location, so the first arrival of data changes the target state and
    // cross-fades away from the placeholder.
    val location = ScreenLocation(tab, stack, data != null)
    Scaffold(
        containerColor = MaterialTheme.colorScheme.surface,
        snackbarHost = {
            SnackbarHost(snackbar, Modifier.navigationBarsPadding())
        },
    ) { insets ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(insets)
                .consumeWindowInsets(insets),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The content lambda also runs for the outgoing page during a transition. Inside it,
            // screen is that page's own location, while tab and stack are always the live values.
            AnimatedContent(
                targetState = location,
                modifier = Modifier
                    .widthIn(max = 620.dp)
                    .fillMaxSize(),
                transitionSpec = { pageMotion(initialState, targetState) },
                label = "页面切换",
            ) { screen ->
                if (operations?.maintenance == true) {
                    // Maintenance is read from the live operations state, so it replaces every
                    // page, including one still animating out. The action asks the model to check
                    // the status again.
                    EmptyCampus(
                        operations.message,
                        action = "刷新状态",
                        onAction = { model.checkOperations() },
                    )
                    return@AnimatedContent
                }
                // Covers a page composed before data loaded, or data turning null. A failed load
                // offers a retry through reload; otherwise the pulsing placeholder is shown.
                if (!screen.loaded || data == null) {
                    if (model.loadFailed) {
                        EmptyCampus(
                            "暂时无法打开校园墙",
                            action = "重试",
                            onAction = model::reload,
                        )
                    } else {
                        CampusLoading()
                    }
                    return@AnimatedContent
                }
                // Only the page that is still on top may change the navigation state.
                fun isCurrent(location: ScreenLocation): Boolean =
                    tab == location.tab && stack == location.stack
                // An outgoing page no longer matches the live tab and stack, so its taps are
                // ignored instead of pushing onto the new page's stack. Example: after moving from
                // the wall root to "post:7", a late tap on the fading root sees stack ["post:7"]
                // rather than [] and does nothing.
                val navigate = { next: String -> if (isCurrent(screen)) push(next) }
                val back = { if (isCurrent(screen)) pop() }
                // These shadow the outer openPost, so every page link goes through navigate and
                // its isCurrent check.
                val openPost = { id: Long -> navigate("post:$id") }
                val openComments = { id: Long -> navigate("post:$id:comments") }
                val openChat = { id: Long -> navigate("chat:$id") }
                val openRoom = { room: Room ->
                    navigate("room:${room.name}")
                }
                // This is the animated page's own top route, not the live one, so an outgoing page
                // keeps drawing its own screen until it has faded.
                val route = screen.route
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(MaterialTheme.colorScheme.background),
                ) {
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                    ) {
                        // Each page's saveable state is stored under its key, so the same route
                        // under another tab, or at another depth, keeps separate state.
                        screens.SaveableStateProvider(screen.key) {
                            when {
                                route == null -> when (screen.tab) {
                                    Tab.WALL -> WallScreen(
                                        data,
                                        model,
                                        { navigate("search") },
                                        { openRoom(it) },
                                        openPost,
                                        openComments,
                                    )
                                    Tab.ROOMS -> RoomsScreen(
                                        data,
                                        { openRoom(it) },
                                        { if (isCurrent(screen)) openEditor(null) },
                                    )
                                    Tab.INBOX -> InboxScreen(
                                        data,
                                        { navigate("notices:${it.name}") },
                                        openChat,
                                        { navigate("inbox:${it.name}") },
                                    )
                                    // ProfileScreen receives navigate directly, so that screen
                                    // chooses which route strings it pushes.
                                    Tab.PROFILE -> ProfileScreen(data, accounts.profile, navigate)
                                }
                                route == "account" -> {
                                    AccountScreen(accounts, back)
                                }
                                // Editor routes are caught here through ScreenLocation.editor,
                                // before any of the prefix branches below.
                                screen.editor -> {
                                    // Runs once when this page enters composition. If the page is
                                    // on top but the model holds no draft, a draft is started
                                    // again from the route: "editor" gives a null room, and
                                    // "editor:NAME" gives Room.valueOf("NAME").
                                    LaunchedEffect(Unit) {
                                        if (isCurrent(screen) && model.editor == null) {
                                            model.beginEditor(
                                                route.substringAfter(':', "")
                                                    .takeIf { it.isNotEmpty() }
                                                    ?.let { Room.valueOf(it) },
                                            )
                                        }
                                    }
                                    val draft = model.editor
                                    // Nothing is drawn until a draft exists, so EditorScreen only
                                    // ever composes with a non-null draft.
                                    if (draft != null) {
                                        EditorScreen(draft, model)
                                    }
                                }
                                route.startsWith("room:") -> {
                                    // The route carries the Room constant's name, as openRoom
                                    // builds it, and valueOf turns it back into the enum.
                                    val room = Room.valueOf(route.substringAfter(':'))
                                    RoomScreen(
                                        room,
                                        data,
                                        model,
                                        back,
                                        openPost,
                                        openComments,
                                        { if (isCurrent(screen)) openEditor(room) },
                                    )
                                }
                                route.startsWith("post:") -> {
                                    // Example: "post:42:comments" gives "42:comments" after the
                                    // first colon, then "42" before the next one, so id is 42;
                                    // plain "post:42" also gives 42.
                                    val id = route.substringAfter(':').substringBefore(':').toLong()
                                    val postAccount = accounts.profile?.id
                                    // Replies load for each new post id, and load again if the
                                    // signed-in account changes while this page is shown.
                                    LaunchedEffect(id, postAccount) {
                                        model.loadReplies(id)
                                    }
                                    // PostScreen gets null when the post is not in data.posts, and
                                    // an empty list when no replies are stored. The final flag is
                                    // true only for the ":comments" form of the route.
                                    PostScreen(
                                        data.posts.firstOrNull { it.id == id },
                                        data.replies[id].orEmpty(),
                                        model,
                                        back,
                                        route.endsWith(":comments"),
                                    )
                                }
                                route.startsWith("notices:") -> {
                                    // The route carries a NoticeType constant name, turned back
                                    // into the enum with valueOf. Each notice in the list opens as
                                    // a "notice:<id>" route.
                                    val type = NoticeType.valueOf(route.substringAfter(':'))
                                    NoticeCategoryScreen(
                                        type,
                                        data,
                                        model,
                                        back,
                                        { navigate("notice:$it") },
                                    )
                                }
                                route.startsWith("notice:") -> {
                                    val id = route.substringAfter(':').toLong()
                                    // A notice id not found in data.notices passes null to
                                    // NoticeScreen; openPost lets a notice lead on to a post.
                                    NoticeScreen(data.notices.firstOrNull { it.id == id }, back, openPost)
                                }
                                route.startsWith("chat:") -> {
                                    val id = route.substringAfter(':').toLong()
                                    val chat = data.chats.firstOrNull { it.id == id }
                                    // A chat can disappear from data.chats while its page is still
                                    // on the stack; an empty page with a back action is shown in
                                    // that case.
                                    if (chat != null) {
                                        ChatScreen(
                                            chat,
                                            model,
                                            back,
                                            { navigate("chat-settings:$id") },
                                        )
                                    } else {
                                        EmptyCampus("会话已不可用", action = "返回", onAction = back)
                                    }
                                }
                                // Both routes have the form "<kind>:<chat id>", so one lookup
                                // serves both and the prefix decides which screen is drawn.
                                route.startsWith("chat-settings:") || route.startsWith("chat-history:") -> {
                                    val id = route.substringAfter(':').toLong()
                                    val chat = data.chats.firstOrNull { it.id == id }
                                    if (chat == null) {
                                        EmptyCampus("会话已不可用", action = "返回", onAction = back)
                                    } else if (route.startsWith("chat-settings:")) {
                                        // The group name is URI-encoded before it enters the
                                        // route. Encoding keeps '/' out of the saved-state key,
                                        // which joins routes with '/', and keeps ':' out of the
                                        // payload that the inbox branch splits.
                                        ChatSettingsScreen(
                                            chat,
                                            model,
                                            back,
                                            { navigate("chat-history:$id") },
                                            { name -> navigate("inbox:GROUP:" + Uri.encode(name)) },
                                        )
                                    } else {
                                        ChatHistoryScreen(chat, model, back)
                                    }
                                }
                                route.startsWith("inbox:") -> {
                                    // The payload is an InboxAction name, optionally followed by
                                    // ':' and an encoded group name. substringBefore(':') returns
                                    // the whole string when there is no colon, so "ADD" parses
                                    // unchanged.
                                    val payload = route.substringAfter(':')
                                    val action = InboxAction.valueOf(payload.substringBefore(':'))
                                    when (action) {
                                        InboxAction.ADD -> ConversationDirectory(
                                            data.chats,
                                            back,
                                            openChat,
                                            { name ->
                                                if (isCurrent(screen)) {
                                                    // The model receives openChat so it can push the
                                                    // resulting chat page itself. The call is skipped if
                                                    // this page is no longer on top.
                                                    model.openDirectChat(name, openChat)
                                                }
                                            },
                                            { group ->
                                                if (isCurrent(screen)) {
                                                    model.joinGroup(group, openChat)
                                                }
                                            },
                                        )
                                        InboxAction.SCAN -> ScanScreen(
                                            data.chats,
                                            model,
                                            back,
                                            openChat,
                                        )
                                        // The suggested name comes from the payload:
                                        // "GROUP:Study%20Club" decodes to "Study Club", while
                                        // "GROUP" alone, or a blank remainder, gives null.
                                        InboxAction.GROUP -> GroupScreen(
                                            back,
                                            model.creatingGroup,
                                            payload.substringAfter(':', "")
                                                .takeIf(String::isNotBlank)
                                                ?.let(Uri::decode),
                                            { name, members ->
                                                if (isCurrent(screen)) {
                                                    model.createGroup(name, members, openChat)
                                                }
                                            },
                                        )
                                    }
                                }
                                route == "search" -> {
                                    SearchScreen(data, model, back, openPost, openComments)
                                }
                                route == "appearance" -> {
                                    // AppearanceScreen receives the same dark flag that
                                    // MainActivity uses to pick the theme.
                                    AppearanceScreen(data.dark, model, back)
                                }
                                route == "draft" -> {
                                    // DraftScreen can open the editor only while it is the current
                                    // page, and then the posting-closed check in openEditor still
                                    // applies.
                                    DraftScreen(
                                        data.draft,
                                        model,
                                        back,
                                        { if (isCurrent(screen)) openEditor(null) },
                                    )
                                }
                                route == "own" || route == "saved" -> {
                                    // One branch serves both lists: "saved" keeps posts with saved
                                    // set, "own" keeps posts with own set, and hidden posts are
                                    // dropped in either case.
                                    val saved = route == "saved"
                                    Column(Modifier.fillMaxSize()) {
                                        PageBar(if (saved) "收藏" else "我的帖子", back)
                                        val visible = data.posts.filter { post ->
                                            !post.hidden && if (saved) post.saved else post.own
                                        }
                                        val empty = if (saved) "还没有收藏" else "还没有发过帖子"
                                        val icon = if (saved) Glyph.BOOKMARK else Glyph.POST
                                        PostList(visible, data, model, openPost, empty, icon, openComments)
                                    }
                                }
                            }
                        }
                    }
                    // The bottom bar is drawn only at a tab root, which is why the tab never
                    // changes while the stack holds routes.
                    if (route == null) {
                        // The inbox badge shows when any notice is unread or any chat has a
                        // positive alert count.
                        val noticeUnread = data.notices.any { !it.read } || data.chats.any { it.alerts > 0 }
                        BottomBar(
                            selected = screen.tab,
                            unread = noticeUnread,
                            onTab = {
                                if (isCurrent(screen)) {
                                    // A new tab changes the location with an empty stack on both
                                    // sides, so pageMotion picks the cross-fade.
                                    tab = it
                                }
                            },
                            onCompose = { if (isCurrent(screen)) openEditor(null) },
                        )
                    }
                }
            }
        }
    }
    // The popup announcement is only offered on the wall's root page.
    if (operations?.maintenance != true && tab == Tab.WALL && route == null) {
        // Takes the first popup announcement and shows it only if its revision differs from
        // model.shownAnnouncement. Dismissing, by the button or outside the dialog, hands that
        // revision to the model.
        val announcement = operations?.announcements
            ?.firstOrNull { it.popup }
            ?.takeIf { it.revision != model.shownAnnouncement }
        announcement?.let { item ->
            AlertDialog(
                onDismissRequest = { model.dismissAnnouncement(item.revision) },
                confirmButton = {
                    TextButton(onClick = { model.dismissAnnouncement(item.revision) }) {
                        Text("知道了")
                    }
                },
                title = { Text(item.title) },
                text = { Text(item.body) },
            )
        }
    }
}

/**
 * Skeleton placeholder shown before data loads: a header row, a banner and two post cards, all
 * pulsing together.
 */
@Composable
private fun CampusLoading() {
    val colors = MaterialTheme.colorScheme
    val transition = rememberInfiniteTransition(label = "加载占位")
    // breath runs from 0.45 to 1 over 800 ms and back again, a 1.6 s cycle, and is the alpha of
    // every placeholder shape.
    val breath by transition.animateFloat(
        initialValue = 0.45f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 800),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "加载呼吸",
    )
    // The column carries a single content description, so accessibility services announce the
    // loading state instead of a set of empty boxes.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 15.dp, vertical = 10.dp)
            .semantics { contentDescription = "正在加载青苑" },
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Box(
                modifier = Modifier
                    .size(41.dp)
                    .background(
                        colors.surfaceVariant.copy(alpha = breath),
                        CircleShape,
                    ),
            )
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(41.dp)
                    .background(
                        colors.surfaceVariant.copy(alpha = breath),
                        RoundedCornerShape(24.dp),
                    ),
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(153.dp)
                .background(
                    colors.secondaryContainer.copy(alpha = breath),
                    RoundedCornerShape(13.dp),
                ),
        )
        // Draws two identical card skeletons. Their bars are 39 %, 81 % and 59 % of the card
        // width, a title line over two text lines.
        repeat(2) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        colors.surface,
                        RoundedCornerShape(12.dp),
                    )
                    .padding(13.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.39f)
                        .height(17.dp)
                        .background(
                            colors.surfaceVariant.copy(alpha = breath),
                            CircleShape,
                        ),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.81f)
                        .height(13.dp)
                        .background(
                            colors.surfaceContainerHigh.copy(alpha = breath),
                            CircleShape,
                        ),
                )
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.59f)
                        .height(13.dp)
                        .background(
                            colors.surfaceContainerHigh.copy(alpha = breath),
                            CircleShape,
                        ),
                )
            }
        }
    }
}

/**
 * Lays out five equal-weight slots: wall, rooms, the compose button in the middle, inbox and
 * profile. Only the inbox slot is passed the unread flag.
 */
@Composable
private fun BottomBar(
    selected: Tab,
    unread: Boolean,
    onTab: (Tab) -> Unit,
    onCompose: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    Surface(
        color = colors.surface,
    ) {
        Column {
            HorizontalDivider(color = colors.outlineVariant)
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center,
            ) {
                // Capped at 620 dp like the page content, and centered by the outer box on wider
                // screens.
                Row(
                    modifier = Modifier
                        .widthIn(max = 620.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    TabItem(Tab.WALL, selected, false, onTab, Modifier.weight(1f))
                    TabItem(Tab.ROOMS, selected, false, onTab, Modifier.weight(1f))
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        // This gives a 48 dp round touch target, the icon over its word.
                        Surface(
                            onClick = onCompose,
                            modifier = Modifier
                                .size(48.dp)
                                .semantics { contentDescription = "发帖" },
                            shape = CircleShape,
                            color = Color.Transparent,
                        ) {
                            Column(verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
                                CampusIcon(Glyph.POST, MaterialTheme.colorScheme.primary, 20.dp)
                                Text("发帖", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
                            }
                        }
                    }
                    TabItem(Tab.INBOX, selected, unread, onTab, Modifier.weight(1f))
                    TabItem(Tab.PROFILE, selected, false, onTab, Modifier.weight(1f))
                }
            }
        }
    }
}

/**
 * One tab slot. The active tab is tinted primary and marked selected for accessibility, and the
 * unread flag adds a dot and a spoken hint.
 */
@Composable
private fun TabItem(
    tab: Tab,
    active: Tab,
    unread: Boolean,
    onTab: (Tab) -> Unit,
    modifier: Modifier,
) {
    val colors = MaterialTheme.colorScheme
    val current = tab == active
    val color = if (current) colors.primary else colors.onSurfaceVariant
    Column(
        modifier = modifier
            .heightIn(min = 62.dp)
            .clip(RoundedCornerShape(10.dp))
            .clickable(role = Role.Tab) { onTab(tab) }
            .semantics {
                this.selected = current
                // The content description is set only when something is unread; otherwise the slot
                // adds none.
                if (unread) contentDescription = "消息，有未读"
            }
            .padding(vertical = 5.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier.size(width = 35.dp, height = 26.dp),
            contentAlignment = Alignment.Center,
        ) {
            CampusIcon(tab.icon, color, 23.dp)
            if (unread) {
                // The dot sits in the top-end corner of the 35 × 26 dp box around the 23 dp icon.
                UnreadDot(Modifier.align(Alignment.TopEnd).padding(top = 1.dp))
            }
        }
        Text(
            text = tab.label,
            color = color,
            maxLines = 1,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/**
 * The constant names are the first part of every ScreenLocation.key, so renaming a constant
 * changes those keys. The order of the slots in the bar is set in BottomBar, not by this
 * declaration order.
 */
enum class Tab(val label: String, val icon: Glyph) {
    WALL("校园墙", Glyph.WALL),
    ROOMS("分类", Glyph.BOOK),
    INBOX("消息", Glyph.MESSAGE),
    PROFILE("我的", Glyph.LEAF),
}

/**
 * One page: its tab, the route stack above the tab's root and whether the data has loaded.
 */
data class ScreenLocation(val tab: Tab, val stack: List<String>, val loaded: Boolean) {
    /**
     * The top of the stack, or null at the tab root.
     */
    val route: String?
        get() = stack.lastOrNull()

    // The saved-state key: tab WALL with stack ["search", "post:5"] gives "WALL/search/post:5".
    val key: String
        get() = tab.name + stack.joinToString("/", "/")

    /**
     * True for "editor" and "editor:<room>" routes; selects the editor branch in CampusApp.
     */
    val editor: Boolean
        get() = route?.startsWith("editor") == true
}
