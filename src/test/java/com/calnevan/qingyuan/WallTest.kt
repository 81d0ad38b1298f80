package com.calnevan.qingyuan

import android.content.Context
import android.net.Uri
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calnevan.qingyuan.stubs.CampusStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

private const val UNREACHABLE = "https://127.0.0.1:1/api/v1/"

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class WallTest {
    init {
        startStandIns()
    }

    // Tests named offline… start with the campus server out of reach (no operations, no banners).
    @get:Rule(order = 0)
    val offline = object : TestWatcher() {
        override fun starting(description: Description) {
            if (description.methodName.startsWith("offline")) System.setProperty("qingyuan.api", UNREACHABLE)
            // A folder where the database file belongs makes the device's wall unreadable.
            if (description.methodName.startsWith("unreadable")) {
                ApplicationProvider.getApplicationContext<Context>().getDatabasePath("qingyuan.db").mkdirs()
            }
        }
    }

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private fun top(text: String) = app.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    private fun openedUri(): Uri? = shadowOf(app.activity).nextStartedActivity?.data

    // Job 1: the wall loads the device's posts and the campus server's.
    @Test
    fun startShowsTheWallWithItsPosts() {
        app.waitUntil(20_000) { app.model.data?.posts.orEmpty().any { it.id > 0 } }
        app.onNodeWithText("知道了").performClick()
        app.onNodeWithTag("post-feed").performScrollToNode(hasText("期末复习资料互助"))
        app.onNodeWithText("期末复习资料互助").assertExists()
        app.onNodeWithTag("post-feed").performScrollToNode(hasText("数学周测错题整理"))
    }

    // Job 1: a wall that can't be read says so, and 重试 loads it again.
    @Test
    fun unreadableWallOffersRetry() {
        app.waitUntil(20_000) { app.model.loadFailed }
        app.onNodeWithText("暂时无法打开校园墙").assertExists()
        app.activity.getDatabasePath("qingyuan.db").deleteRecursively()
        app.onNodeWithText("重试").performClick()
        app.waitUntil(20_000) { app.model.data != null }
        app.onNodeWithText("暂时无法打开校园墙").assertDoesNotExist()
    }

    // Job 2: the featured tab (banner, announcement card and its dialog, room shortcut), then the
    // latest and popular tabs over the same posts in their own orders.
    @Test
    fun wallTabsShowFeaturedExtrasLatestAndPopularOrder() {
        app.openWall()
        app.onNodeWithText("新生指南").assertExists()
        app.onNodeWithText("报到流程与校园地图").assertExists()
        app.onNodeWithText("服务时间").performClick()
        app.onNodeWithText("每晚 2:00–4:00 例行维护。").assertExists()
        app.onNodeWithText("好的").performClick()
        app.onNodeWithText("每晚 2:00–4:00 例行维护。").assertDoesNotExist()
        app.onNodeWithContentDescription("失物招领").performClick()
        app.waitForIdle()
        app.onNodeWithText(Room.LOST.description).assertExists()
        app.onNodeWithText("捡到一张校园卡").assertExists()
        app.onNodeWithText("社团招新周周五开始").assertDoesNotExist()
        app.onNodeWithContentDescription("返回").performClick()
        app.waitForIdle()
        // With server banners the basketball post is no carousel slide, so the list keeps it.
        app.onNodeWithTag("post-feed").performScrollToNode(hasText(CAMPUS_GAME_TITLE))

        app.onNodeWithText("最新").performClick()
        app.waitForIdle()
        app.onNode(hasText("最新") and isSelected()).assertExists()
        assertTrue(top("食堂新窗口推荐") < top("摄影社周五开放体验"))
        assertTrue(top("摄影社周五开放体验") < top("社团招新周周五开始"))
        app.onNodeWithText("新生指南").assertDoesNotExist()

        app.onNodeWithText("热门").performClick()
        app.waitForIdle()
        app.onNode(hasText("热门") and isSelected()).assertExists()
        // Likes: basketball 26, club fair 20, photo club 18.
        assertTrue(top(CAMPUS_GAME_TITLE) < top("社团招新周周五开始"))
        assertTrue(top("社团招新周周五开始") < top("摄影社周五开放体验"))
        app.onNodeWithText("食堂新窗口推荐").assertDoesNotExist()
    }

    // Job 2: without operations (server out of reach) the carousel falls back to the basketball
    // slide, the photo-club slide and the learning link; each opens its post or its address, and
    // the basketball post leaves the featured list because its slide shows it.
    @Test
    fun offlineWallShowsFallbackSlidesThatOpenTheirPosts() {
        app.waitUntil(20_000) { app.model.data != null }
        app.waitFor("暂时无法连接青苑，显示本地内容")
        app.onNodeWithText("班级篮球赛").assertExists()
        app.onNodeWithText("周三放学后 · 东边球场").assertExists()
        app.onNodeWithTag("post-feed").performScrollToNode(hasText("数学周测错题整理"))
        app.onAllNodesWithText(CAMPUS_GAME_TITLE).assertCountEquals(0)
        app.onNodeWithTag("post-feed").performScrollToNode(hasText("班级篮球赛"))

        app.onNodeWithContentDescription("轮播第 2 张").performClick()
        app.waitForIdle()
        app.onNodeWithText("摄影社开放体验").performClick()
        app.waitForIdle()
        app.onNodeWithText("帖子详情").assertExists()
        app.onNodeWithText("摄影社周五开放体验").assertExists()
        app.onNodeWithContentDescription("返回").performClick()
        app.waitForIdle()

        app.onNodeWithContentDescription("轮播第 3 张").performClick()
        app.waitForIdle()
        app.onNodeWithText("国家中小学智慧教育平台").performClick()
        assertEquals("https://basic.smartedu.cn/", openedUri().toString())
    }

    // Job 2: the QQ button and a banner open their addresses through the system; when nothing can
    // open a link the user is told instead.
    @Test
    fun qqButtonAndBannerOpenTheirLinksOrSayTheyCannot() {
        app.openWall()
        app.onNodeWithContentDescription("加入 QQ 群").performClick()
        assertEquals(app.activity.getString(R.string.qq_group_invite), openedUri().toString())
        app.onNodeWithText("新生指南").performClick()
        assertEquals("https://www.example.com/guide", openedUri().toString())

        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).checkActivities(true)
        app.onNodeWithContentDescription("加入 QQ 群").performClick()
        app.waitFor("无法打开 QQ 群邀请")
        app.onNodeWithText("新生指南").performClick()
        app.waitFor("无法打开轮播链接")
    }

    // Job 2: pulling the feed down brings in the server's new posts; when the server is out of
    // reach the spinner still stops, the user is told and the posts stay.
    @Test
    fun pullToRefreshBringsNewPostsAndStopsOnFailure() {
        app.openWall()
        app.onNodeWithText("最新").performClick()
        app.waitForIdle()
        CampusStub.addPost("daily", "晚自习教室换到四楼", "今晚开始。")
        app.onNodeWithTag("post-feed").performTouchInput { swipeDown(durationMillis = 600) }
        app.waitUntil(10_000) { app.model.data!!.posts.any { it.title == "晚自习教室换到四楼" } && !app.model.refreshing }
        app.waitForIdle()
        app.onNodeWithText("晚自习教室换到四楼").assertExists()

        System.setProperty("qingyuan.api", UNREACHABLE)
        app.onNodeWithTag("post-feed").performTouchInput { swipeDown(durationMillis = 600) }
        app.waitFor("暂时无法连接青苑，显示本地内容")
        assertFalse(app.model.refreshing)
        app.onNodeWithText("晚自习教室换到四楼").assertExists()
    }

    // Job 4: the search button opens search; results follow every keystroke, match titles and
    // bodies and leave hidden posts out; a blank or spaces-only query shows the hint.
    @Test
    fun searchFollowsEveryKeystrokeAndBlankShowsTheHint() {
        app.openWall()
        app.onNodeWithContentDescription("搜索帖子").performClick()
        app.waitForIdle()
        app.onNodeWithText("搜索校园墙").assertExists()
        val field = app.onNode(hasSetTextAction())
        field.performTextInput("数")
        app.onNodeWithText("数学周测错题整理").assertExists()
        app.onNodeWithText("期末复习资料互助").assertExists() // body: 高数笔记
        app.onNodeWithText("搜索校园墙").assertDoesNotExist()
        field.performTextInput("学")
        app.onNodeWithText("数学周测错题整理").assertExists()
        app.onNodeWithText("期末复习资料互助").assertDoesNotExist()
        field.performTextReplacement("   ")
        app.onNodeWithText("搜索校园墙").assertExists()
        field.performTextInput("牛肉面")
        app.onNodeWithText("食堂二楼的新窗口").assertExists()
        app.onNode(hasContentDescription("更多操作") and hasAnyAncestor(hasText("食堂二楼的新窗口"))).performClick()
        app.onNodeWithText("隐藏").performClick()
        app.waitUntil(5_000) { app.onAllNodesWithText("食堂二楼的新窗口").fetchSemanticsNodes().isEmpty() }
        app.onNodeWithText("没有找到相关帖子").assertExists()
        app.onNodeWithContentDescription("清空搜索").performClick()
        app.onNodeWithText("搜索校园墙").assertExists()
    }
}
