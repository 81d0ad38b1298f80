package com.calnevan.qingyuan

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class NoticesTest {
    init {
        startStandIns()
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Collapses the unread notices to the set of their types, so two unread replies and one unread
     * like give {REPLY, LIKE}; the !! fails the test if the model has no data yet.
     */
    private fun unread() = app.model.data!!.notices.filter { !it.read }.map { it.type }.toSet()

    private fun openInbox() {
        // Polls the semantics tree instead of asserting, because the popup appears only once the
        // app has loaded; after 20 s the wait fails the test.
        app.waitUntil(20_000) { app.onAllNodesWithText("知道了").fetchSemanticsNodes().isNotEmpty() }
        app.onNodeWithText("知道了").performClick()
        app.onNodeWithText("消息").performClick()
    }

    /**
     * Presses the on-screen 返回 button, not system back; each call leaves one screen.
     */
    private fun back() = app.onNodeWithContentDescription("返回").performClick()

    // Job 8: a category shows its unread count; opening a notice marks it read and 查看帖子 opens
    // its post; back in the inbox the count is gone.
    @Test
    fun openingANoticeMarksItReadAndOpensItsPost() {
        openInbox()
        app.onNodeWithText(NoticeType.REPLY.label).assert(hasText("1")).performClick()
        app.onNodeWithText("山茶 评论了你的帖子").performClick()
        app.onNodeWithText("消息详情").assertExists()
        // Polls unread() for up to 5 s, since the read mark lands in the model after the tap.
        app.waitUntil(5_000) { NoticeType.REPLY !in unread() }
        app.onNodeWithText("查看帖子").performClick()
        app.onNodeWithText("食堂二楼的新窗口").assertExists()
        app.onNodeWithText("看起来不错，明天中午去试试。").assertExists()
        // The first back leaves the post and the second leaves the notice, landing in the REPLY
        // list, where 全部已读 is gone once nothing is unread.
        back()
        back()
        app.onNodeWithText("全部已读").assertDoesNotExist()
        back()
        // hasText("1").not() passes only when no text of the row is "1"; LIKE was never opened, so
        // its 1 stays.
        app.onNodeWithText(NoticeType.REPLY.label).assert(hasText("1").not())
        app.onNodeWithText(NoticeType.LIKE.label).assert(hasText("1"))
    }

    // 全部已读 marks every notice of its own category and no other, and is offered only while the
    // category has unread notices; a notice without a post has no 查看帖子.
    @Test
    fun allReadMarksOnlyItsCategory() {
        openInbox()
        app.onNodeWithText(NoticeType.CAMPUS.label).assert(hasText("1")).performClick()
        app.onNodeWithText("图书馆延长开放时间").assertExists()
        app.onNodeWithText("全部已读").performClick()
        app.waitUntil(5_000) { NoticeType.CAMPUS !in unread() }
        // After the CAMPUS mark-all exactly REPLY and LIKE remain unread, so SYSTEM had none; the
        // last lines rely on that.
        assertEquals(setOf(NoticeType.REPLY, NoticeType.LIKE), unread())
        app.onNodeWithText("全部已读").assertDoesNotExist()
        app.onNodeWithText("本周五下午大扫除").performClick()
        app.onNodeWithText("周五第七节课为全校大扫除时间，请各班提前安排值日分工。").assertExists()
        app.onNodeWithText("查看帖子").assertDoesNotExist()
        back()
        back()
        app.onNodeWithText(NoticeType.CAMPUS.label).assert(hasText("1").not())
        app.onNodeWithText(NoticeType.SYSTEM.label).performClick()
        app.onNodeWithText("欢迎来到青禾高中校园墙").assertExists()
        app.onNodeWithText("全部已读").assertDoesNotExist()
    }
}
