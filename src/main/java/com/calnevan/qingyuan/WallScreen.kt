/*
 * Builds the campus wall screen: a header with the app mark, group-invite and search buttons and a
 * tab row, above a horizontal pager that holds one post list per WallTab. The header and the pager
 * share one pager state, so tapping a tab animates the pager and swiping moves the tab highlight.
 * The featured tab puts a spotlight carousel, announcement cards that open a dialog, and room
 * shortcuts ahead of its posts. Carousel slides come from the operations banners when they are
 * present. Otherwise they come from matching feed posts plus a fixed learning-resource link. The
 * carousel loops by padding its own pager with one copy page at each end.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.collectIsDraggedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hosts the wall pager and hands all navigation to the callbacks. The only local UI state is the
 * pager position and the announcement currently open in the dialog.
 */
@Composable
fun WallScreen(
    data: CampusData,
    model: CampusModel,
    openSearch: () -> Unit,
    openRoom: (Room) -> Unit,
    openPost: (Long) -> Unit,
    openComments: (Long) -> Unit
) {
    // The page count equals the number of WallTab entries, so a page index and a tab ordinal are
    // interchangeable. The header lookup and the tab selection below both rely on that.
    val pagerState = rememberPagerState { WallTab.entries.size }
    val scope = rememberCoroutineScope()
    // The default feed is read once per composition and shared by the slide builder and every
    // non-popular tab.
    val posts = data.feed()
    // Matched by exact title, and only when the post is not the user's own. When found, it becomes
    // a carousel slide and is dropped from the featured list, so it does not appear twice there.
    val basketballPost = posts.find { it.title == CAMPUS_GAME_TITLE && !it.own }
    val uriHandler = LocalUriHandler.current
    // Resolved here because stringResource can only be called during composition, not inside the
    // click lambda.
    val qqInvite = stringResource(R.string.qq_group_invite)
    val operations = model.operations
    // Non-null while an announcement dialog is showing. Tapping an announcement card sets it, and
    // either dialog action clears it.
    var selectedAnnouncement by remember { mutableStateOf<OnlineAnnouncement?>(null) }
    // Banners win whenever operations and its banner list are both non-null. The fallback after ?:
    // runs only on null, so an empty banner list gives no slides and the carousel is left out.
    val slides = operations?.banners?.map { banner ->
        SpotlightSlide(
            art = null,
            title = banner.title,
            description = banner.description,
            remoteArt = banner.image,
            open = {
                banner.target?.let {
                    // A banner without a target does nothing on click. An exception from openUri
                    // becomes user feedback instead of crashing the screen.
                    runCatching { uriHandler.openUri(it) }
                        .onFailure { model.showFeedback("无法打开轮播链接") }
                }
            }
        )
    } ?: buildList {
        // The fallback order is fixed: the basketball post, then a courtyard-photo post, then the
        // learning link. The last slide is always added, so the fallback list is never empty.
        basketballPost?.let { post ->
            add(
                SpotlightSlide(
                    R.drawable.campus_court,
                    "班级篮球赛",
                    "周三放学后 · 东边球场",
                    open = { openPost(post.id) }
                )
            )
        }
        // The photo is matched by its resource name in the post's photo list, and only the first
        // match from another user is used.
        posts.find { !it.own && "campus_courtyard" in it.photos }?.let { post ->
            add(
                SpotlightSlide(
                    R.drawable.campus_courtyard,
                    "摄影社开放体验",
                    "周五放学后 · 教学楼连廊",
                    open = { openPost(post.id) }
                )
            )
        }
        // Added unconditionally. It opens an external address rather than a post and has its own
        // failure message.
        add(
            SpotlightSlide(
                R.drawable.campus_library,
                "国家中小学智慧教育平台",
                "课程与学习资源",
                open = {
                    runCatching { uriHandler.openUri("https://basic.smartedu.cn/") }
                        .onFailure { model.showFeedback("找不到可打开链接的浏览器") }
                }
            )
        )
    }

    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        // The highlighted tab follows currentPage, so it can change during a swipe before the
        // pager settles. Selecting a tab launches the page animation in the remembered scope.
        WallHeader(
            tab = WallTab.entries[pagerState.currentPage],
            select = { tab -> scope.launch { pagerState.animateScrollToPage(tab.ordinal) } },
            openSearch = openSearch,
            openQq = {
                runCatching { uriHandler.openUri(qqInvite) }
                    .onFailure { model.showFeedback("无法打开 QQ 群邀请") }
            }
        )

        // Takes the remaining height under the header. Each page builds the list for the tab at
        // its own index.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f).fillMaxWidth()) { page ->
            val tab = WallTab.entries[page]
            // For example, if the basketball post has id 7, the featured page drops id 7 because
            // the carousel already shows it, while the other tabs keep it. The popular tab
            // requests a separate feed instead of reusing posts.
            val feed = (if (tab == WallTab.POPULAR) data.feed(popular = true) else posts).filterNot { post ->
                // Only the fallback slides show it; with server banners the list keeps it.
                tab == WallTab.FEATURED && basketballPost != null && post.id == basketballPost.id &&
                    operations?.banners == null
            }
            // The trailing block adds leading items ahead of the posts, and only the featured tab
            // puts anything in it.
            PostList(
                posts = feed,
                data = data,
                model = model,
                openPost = openPost,
                emptyTitle = "校园墙还没有动态",
                openComments = openComments
            ) {
                if (tab == WallTab.FEATURED) {
                    // The keyed carousel item is added only when slides exist, so an empty banner
                    // list leaves no blank carousel.
                    if (slides.isNotEmpty()) item("campus-spotlight") { CampusCarousel(slides) }
                    operations?.announcements?.forEach { announcement ->
                        item("campus-announcement-${announcement.revision}") {
                            Surface(
                                onClick = { selectedAnnouncement = announcement },
                                shape = RoundedCornerShape(10.dp),
                                color = MaterialTheme.colorScheme.secondaryContainer
                            ) {
                                Text(
                                    announcement.title,
                                    modifier = Modifier.fillMaxWidth().padding(12.dp),
                                    style = MaterialTheme.typography.labelLarge
                                )
                            }
                        }
                    }
                    // Room shortcuts always come after the carousel and the announcements.
                    item("room-shortcuts") { RoomShortcuts(openRoom) }
                }
            }
        }
    }
    // Shown while an announcement is selected. The confirm button and an outside dismissal both
    // reset the selection, which removes the dialog on the next composition.
    selectedAnnouncement?.let { announcement ->
        AlertDialog(
            onDismissRequest = { selectedAnnouncement = null },
            confirmButton = {
                Button(onClick = { selectedAnnouncement = null }) { Text("好的") }
            },
            title = { Text(announcement.title) },
            text = { Text(announcement.body) }
        )
    }
}

/**
 * Keeps no state of its own: the current tab comes in and taps go out through select, so all pager
 * control stays with the caller.
 */
@Composable
private fun WallHeader(
    tab: WallTab,
    select: (WallTab) -> Unit,
    openSearch: () -> Unit,
    openQq: () -> Unit
) {
    val colors = MaterialTheme.colorScheme
    Surface(color = colors.surface) {
        Column {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 59.dp)
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(34.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFF136AD6)),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_launcher_foreground),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize()
                    )
                }
                Text(
                    text = stringResource(R.string.app_name),
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(modifier = Modifier.weight(1f))
                // The 48 dp surface is the touch target and carries the spoken label, while the
                // visible badge is a 36 dp circle centred inside it. The search button below
                // follows the same pattern.
                Surface(
                    onClick = openQq,
                    modifier = Modifier.size(48.dp).semantics { contentDescription = "加入 QQ 群" },
                    shape = CircleShape,
                    color = Color.Transparent
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Box(
                            modifier = Modifier.size(36.dp).background(colors.primaryContainer, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Text("QQ", color = colors.primary, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
                Surface(
                    onClick = openSearch,
                    modifier = Modifier.size(48.dp).semantics { contentDescription = "搜索帖子" },
                    shape = CircleShape,
                    color = Color.Transparent
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        Box(
                            modifier = Modifier.size(36.dp).background(colors.surfaceVariant, CircleShape),
                            contentAlignment = Alignment.Center
                        ) {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                CampusIcon(Glyph.SEARCH, colors.onSurface, 13.dp)
                                Text("搜索", color = colors.onSurface, fontSize = 10.sp, lineHeight = 11.sp)
                            }
                        }
                    }
                }
            }
            Row(modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp)) {
                // Tabs share the width equally and expose their selected state to accessibility.
                // The label colour and the underline both depend on the same comparison.
                WallTab.entries.forEach { t ->
                    val selected = t == tab
                    Surface(
                        onClick = { select(t) },
                        modifier = Modifier
                            .weight(1f)
                            .semantics { this.selected = selected },
                        color = colors.surface
                    ) {
                        Box(
                            modifier = Modifier.heightIn(min = 48.dp).padding(top = 1.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                t.label,
                                modifier = Modifier.padding(bottom = 3.dp),
                                color = if (selected) colors.primary else colors.onSurfaceVariant,
                                style = MaterialTheme.typography.labelLarge
                            )
                            // The 24 by 3 dp bar sits at the bottom centre of the tab box and is
                            // drawn only for the selected tab.
                            if (selected) {
                                Box(
                                    Modifier
                                        .align(Alignment.BottomCenter)
                                        .size(width = 24.dp, height = 3.dp)
                                        .background(
                                            colors.primary,
                                            RoundedCornerShape(topStart = 3.dp, topEnd = 3.dp)
                                        )
                                )
                            }
                        }
                    }
                }
            }
            HorizontalDivider(color = colors.outlineVariant)
        }
    }
}

/**
 * Loops by giving the pager count + 2 pages: page 0 copies the last slide and page count + 1
 * copies the first. A swipe past either end lands on a copy, which is then swapped for the real
 * page without animation. With one slide there is one page, no swiping, no dots and no
 * auto-advance.
 */
@Composable
private fun CampusCarousel(slides: List<SpotlightSlide>) {
    val count = slides.size
    val loops = count > 1
    // 循环时首尾各多一张占位页
    val pagerState = rememberPagerState(initialPage = if (loops) 1 else 0) {
        if (loops) count + 2 else 1
    }
    val dragged by pagerState.interactionSource.collectIsDraggedAsState()
    val lifecycle = LocalLifecycleOwner.current.lifecycle
    val scope = rememberCoroutineScope()
    var manualSelection by remember { mutableIntStateOf(0) }

    // Maps a pager page to a slide index. With count = 3, pages 0, 1, 2, 3, 4 map to slides 2, 0,
    // 1, 2, 0, so the padded ends show the wrapped-around slides. Adding count before the modulo
    // keeps page 0 from going negative.
    fun indexOf(page: Int): Int = if (loops) (page - 1 + count) % count else 0

    // 自动轮播逻辑
    LaunchedEffect(pagerState, pagerState.settledPage, dragged, count, manualSelection, lifecycle) {
        // The effect restarts, cancelling any pending wait, whenever the settled page, the drag
        // state, the slide count, a dot tap or the lifecycle changes. Auto-advance therefore stops
        // while a finger is dragging.
        if (loops && !dragged) {
            // Settling on a copy page triggers an instant jump to the matching real page. That
            // jump changes settledPage and restarts this effect, which then times the next advance
            // from the real page.
            when (pagerState.settledPage) {
                // 停在了占位页（第0页），秒切到真正的最后一页
                0 -> pagerState.scrollToPage(count)
                // 停在了占位页（最后一页），秒切到真正的第一页
                count + 1 -> pagerState.scrollToPage(1)
                else -> lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    // The wait runs only while the screen is resumed. Pausing cancels it, and
                    // resuming starts a full 2.5 s wait again.
                    delay(2_500)
                    // Advancing from the real last page (count) goes to the copy at count + 1.
                    // When that copy settles, the view snaps back to page 1, so the loop never
                    // animates backwards across all the slides.
                    pagerState.animateScrollToPage(pagerState.settledPage + 1)
                }
            }
        }
    }

    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
        Surface(
            shape = RoundedCornerShape(13.dp),
            color = MaterialTheme.colorScheme.surfaceVariant
        ) {
            // Swiping is disabled for a single slide, which has nowhere to scroll.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f),
                userScrollEnabled = loops
            ) { page ->
                val slide = slides[indexOf(page)]
                Surface(
                    onClick = slide.open,
                    color = Color(0xFF142D4E),
                    contentColor = Color.White
                ) {
                    Box(Modifier.fillMaxSize()) {
                        // A remote image takes precedence over a bundled drawable. With neither,
                        // only the dark surface colour shows behind the text. When cropped, the
                        // court photo is anchored to its right edge and every other image to the
                        // centre.
                        if (slide.remoteArt != null) {
                            CampusPhoto(slide.remoteArt, "", Modifier.matchParentSize())
                        } else if (slide.art != null) {
                            Image(
                                painterResource(slide.art),
                                null,
                                Modifier.matchParentSize(),
                                alignment = if (slide.art == R.drawable.campus_court) Alignment.CenterEnd else Alignment.Center,
                                contentScale = ContentScale.Crop
                            )
                        }
                        // The scrim is transparent over the top quarter and darkens toward the
                        // bottom, so the white title and description stay readable on any image.
                        Box(
                            modifier = Modifier
                                .matchParentSize()
                                .background(
                                    Brush.verticalGradient(
                                        0.24f to Color.Transparent,
                                        1f to Color(0xED101F34)
                                    )
                                )
                        )
                        // The larger bottom padding when looping leaves room for the dot row drawn
                        // over the bottom centre.
                        Column(
                            Modifier
                                .align(Alignment.BottomStart)
                                .padding(start = 15.dp, end = 15.dp, bottom = if (loops) 30.dp else 13.dp)
                        ) {
                            Text(
                                slide.title,
                                style = MaterialTheme.typography.titleMedium,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                            Text(
                                slide.description,
                                color = Color(0xFFE0EDFF),
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }
        if (loops) {
            Row(
                modifier = Modifier.align(Alignment.BottomCenter),
                horizontalArrangement = Arrangement.spacedBy(1.dp)
            ) {
                // Each dot is compared with currentPage mapped through indexOf. While a copy page
                // is showing, the dot of the slide it copies stays lit.
                slides.indices.forEach { index ->
                    val selected = indexOf(pagerState.currentPage) == index
                    // Every tap bumps manualSelection, which restarts the auto-advance effect and
                    // its 2.5 s timer even when the dot is already selected. Only an unselected
                    // dot animates, and it goes to its real page index + 1, never to a copy.
                    Surface(
                        onClick = {
                            manualSelection++
                            // 点击圆点时，通过 scope 在后台启动协程滑到对应的真实页
                            if (!selected) {
                                scope.launch {
                                    pagerState.animateScrollToPage(index + 1)
                                }
                            }
                        },
                        modifier = Modifier
                            .semantics {
                                this.selected = selected
                                contentDescription = "轮播第 ${index + 1} 张"
                            },
                        color = Color.Transparent
                    ) {
                        // A 28 by 26 dp tap area surrounds a 6 dp dot. The selected dot stretches
                        // to a 17 dp pill.
                        Box(
                            Modifier.size(width = 28.dp, height = 26.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Box(
                                Modifier
                                    .size(
                                        width = if (selected) 17.dp else 6.dp,
                                        height = 6.dp
                                    )
                                    .background(
                                        if (selected) Color.White else Color.White.copy(alpha = 0.44f),
                                        CircleShape
                                    )
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One equal-width button per Room entry, with colours and icon from roomStyle. Each button shows a
 * short visible label, while screen readers get the room's full label.
 */
@Composable
private fun RoomShortcuts(openRoom: (Room) -> Unit) {
    val colors = MaterialTheme.colorScheme
    Surface(
        shape = RoundedCornerShape(12.dp),
        color = colors.surface
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp, vertical = 3.dp)
        ) {
            Room.entries.forEach { room ->
                val style =
                    roomStyle(room)
                // This when is used as an expression with no else branch, so a new Room entry will
                // not compile until it gets a short label here.
                val shortLabel = when (room) {
                    Room.DAILY -> "日常"
                    Room.STUDY -> "学习"
                    Room.LOST -> "招领"
                    Room.CLUB -> "社团"
                }

                Surface(
                    onClick = { openRoom(room) },
                    modifier = Modifier
                        .weight(1f)
                        .semantics { contentDescription = room.label },
                    shape = RoundedCornerShape(9.dp),
                    color = colors.surface
                ) {
                    Column(
                        modifier = Modifier.padding(vertical = 6.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Box(
                            modifier = Modifier
                                .size(36.dp)
                                .background(style.background, RoundedCornerShape(11.dp)),
                            contentAlignment = Alignment.Center
                        ) {
                            CampusIcon(style.icon, style.foreground, 20.dp)
                        }
                        Text(
                            text = shortLabel,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}

enum class WallTab(val label: String) {
    FEATURED("推荐"),
    LATEST("最新"),
    POPULAR("热门"),
}

data class SpotlightSlide(
    val art: Int?,
    val title: String,
    val description: String,
    val remoteArt: String? = null,
    val open: () -> Unit,
)
