package com.calnevan.qingyuan

import android.content.Context
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calnevan.qingyuan.stubs.CampusStub
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

private const val STUDY = "期末复习资料互助" // server post 1 by 林晓; 周远's 同求，谢谢！ and 林晓's reply under it
private const val ASKED = "同求，谢谢！"

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class PostsTest {
    init {
        startStandIns()
    }

    private var signedIn = false

    // Before the activity starts: signedIn… restores 林晓's token, closed… closes comments.
    @get:Rule(order = 0)
    val setUp = object : TestWatcher() {
        override fun starting(description: Description) {
            val name = description.methodName
            val context = ApplicationProvider.getApplicationContext<Context>()
            signedIn = name.startsWith("signedIn")
            if (signedIn) saveSession()
            if (name.startsWith("closed")) CampusStub.commentsOpen = false
        }
    }

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private fun openWall() {
        app.openWall()
        if (signedIn) app.waitUntil(10_000) { app.model.data!!.posts.any { it.id == 1L && it.own } }
    }

    private fun waitGone(text: String) = app.waitUntil(10_000) { app.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    private fun tap(text: String) {
        app.onNodeWithText(text).performClick()
        app.waitForIdle()
    }

    private fun inCard(title: String, matcher: SemanticsMatcher) = app.onNode(matcher and hasAnyAncestor(hasText(title)))

    private fun options(title: String, item: String) {
        app.onNodeWithTag("post-feed").performScrollToNode(hasText(title))
        inCard(title, hasContentDescription("更多操作")).performClick()
        tap(item)
    }

    private fun openPost(title: String) {
        app.onNodeWithTag("post-feed").performScrollToNode(hasText(title))
        tap(title)
        app.waitFor(hasText(ASKED))
    }

    private fun write(text: String) {
        app.onNode(hasSetTextAction()).performTextInput(text)
        tap("发送")
    }

    // Job 3: like and save change the card's counts (a second tap takes it back), and 展开全文
    // under the card opens the whole post.
    @Test
    fun cardLikeSaveAndExpandOpenThePost() {
        openWall()
        val title = "数学周测错题整理"
        app.onNodeWithTag("post-feed").performScrollToNode(hasText(title))
        inCard(title, hasContentDescription("点赞")).performClick()
        app.waitFor(hasContentDescription("取消点赞") and hasText("13") and hasAnyAncestor(hasText(title)))
        inCard(title, hasContentDescription("收藏")).performClick()
        app.waitFor(hasContentDescription("取消收藏") and hasText("1") and hasAnyAncestor(hasText(title)))
        inCard(title, hasContentDescription("取消收藏")).performClick()
        app.waitFor(hasContentDescription("收藏") and hasText("0") and hasAnyAncestor(hasText(title)))
        // 展开全文 is the row right below this card, in the same list item.
        app.onNodeWithTag("post-feed").performScrollToKey(-3L)
        val card = app.onNode(hasText(title) and hasClickAction()).fetchSemanticsNode().boundsInRoot
        val rows = app.onAllNodesWithText("展开全文").fetchSemanticsNodes().map { it.boundsInRoot.top - card.bottom }
        app.onAllNodesWithText("展开全文")[rows.indices.filter { rows[it] >= 0 }.minBy { rows[it] }].performClick()
        app.waitForIdle()
        app.onNodeWithText("帖子详情").assertExists()
        app.onNodeWithText("把这次周测的函数和数列错题整理成了一份笔记，思路都写在旁边，需要的同学晚自习来三楼找我。").assertExists()
        app.onNode(hasContentDescription("取消点赞") and hasText("13")).assertExists()
    }

    // Job 3: hiding offers 撤销 in the snackbar, which brings the post back; reporting without an
    // account reaches no server and says to sign in.
    @Test
    fun hideOffersUndoAndReportNeedsSignIn() {
        openWall()
        options("数学周测错题整理", "隐藏")
        waitGone("数学周测错题整理")
        app.waitFor(hasText("已隐藏这条帖子"))
        tap("撤销")
        app.onNodeWithTag("post-feed").performScrollToNode(hasText("数学周测错题整理"))
        options(STUDY, "举报")
        tap("广告")
        app.waitFor(hasText("请先登录青苑账号"))
        assertTrue(CampusStub.reports.isEmpty())
    }

    // Job 3: signed in, a report reaches the server with its reason, and one's own server post is
    // deleted there only once confirmed.
    @Test
    fun signedInReportReachesTheServerAndOwnPostDeletes() {
        openWall()
        options("捡到一张校园卡", "举报")
        tap("不友善")
        app.waitFor(hasText("已收到举报，我们会尽快处理"))
        val report = CampusStub.reports.single()
        assertEquals(Triple(2L, 2L, "不友善"), Triple(report.postId, report.userId, report.reason))
        options(STUDY, "删除")
        tap("取消")
        options(STUDY, "删除")
        app.onNodeWithText("删除帖子").assertExists()
        tap("删除")
        waitGone(STUDY)
        val gone = URL(CampusStub.baseUrl + "posts/1/").openConnection() as HttpURLConnection
        assertEquals(404, gone.responseCode)
    }

    // Job 7: a post's replies nest under their thread (展开 / 收起回复); a reply to the post shows
    // once sent, and one the server holds for review only says so.
    @Test
    fun signedInReplyToThePostShowsAndThreadsExpand() {
        openWall()
        openPost(STUDY)
        app.onNodeWithText("回复 周远：已经发到群里了").assertDoesNotExist()
        tap("展开 1 条回复")
        app.onNodeWithText("回复 周远：已经发到群里了").assertExists()
        tap("收起回复")
        app.onNodeWithText("回复 周远：已经发到群里了").assertDoesNotExist()
        tap("写评论…")
        write("我也要一份")
        app.waitFor(hasText("评论 3"))
        app.onNodeWithText("我也要一份").assertExists()
        CampusStub.moderateComments = true
        tap("写评论…")
        write("再来一份")
        app.waitFor(hasText("评论已提交，审核通过后显示"))
        app.onNodeWithText("再来一份").assertDoesNotExist()
    }

    // Job 7: a reply to a reply joins that thread, and the like given before the reload stays.
    @Test
    fun signedInReplyToAReplyNestsAndKeepsReactions() {
        openWall()
        openPost(STUDY)
        app.onAllNodes(hasContentDescription("点赞"))[1].performClick() // [0] is the post's
        app.waitFor(hasContentDescription("取消点赞") and hasText("1"))
        app.onAllNodes(hasText("回复") and hasClickAction())[0].performClick()
        app.onNodeWithText("回复 周远").assertExists()
        write("谢谢分享")
        app.waitFor(hasText("展开 2 条回复"))
        tap("展开 2 条回复")
        app.onNodeWithText("回复 周远：谢谢分享").assertExists()
        app.onNode(hasContentDescription("取消点赞") and hasText("1")).assertExists()
    }

    // Job 7: one's own reply is deleted only once confirmed, on the server too.
    @Test
    fun signedInOwnReplyDeletesAfterConfirm() {
        openWall()
        openPost(STUDY)
        tap("展开 1 条回复")
        tap("删除")
        tap("取消")
        app.onNodeWithText("回复 周远：已经发到群里了").assertExists()
        tap("删除")
        app.onNodeWithText("删除评论").assertExists()
        app.onNode(hasText("删除") and hasAnyAncestor(isDialog())).performClick()
        waitGone("回复 周远：已经发到群里了")
        app.onNodeWithText("展开 1 条回复").assertDoesNotExist()
        val text = URL(CampusStub.baseUrl + "posts/1/comments/").readText()
        assertTrue(ASKED in text && "已经发到群里了" !in text)
    }

    // Job 7: while comments are closed the composer says so and 回复 on a reply is refused.
    @Test
    fun closedCommentsShowThePauseAndRefuseReplies() {
        openWall()
        openPost(STUDY)
        app.onNodeWithText("当前暂停评论").assertExists()
        app.onNodeWithText("写评论…").assertDoesNotExist()
        app.onAllNodes(hasText("回复") and hasClickAction())[0].performClick()
        app.waitUntil(10_000) { app.onAllNodesWithText("当前暂停评论").fetchSemanticsNodes().size == 2 }
    }
}
