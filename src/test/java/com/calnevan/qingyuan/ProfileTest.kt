/*
 * Exercises the profile tab: the account and its post lists, own-post counts as the account
 * changes, the draft page, and a stored dark theme. setUp (order 0) runs before the activity rule
 * (order 1), so a session or draft chosen by test-name prefix is already on the device when
 * MainActivity starts. Each test reaches the page through app.openWall and openProfile, then
 * drives it by visible text with open(). Where a change lands after the tap, the test polls model,
 * account or store state before asserting.
 */
package com.calnevan.qingyuan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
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
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calnevan.qingyuan.stubs.CampusStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Used both to restore the session and as the address typed at sign-in, so both paths reach the
 * same account.
 */
private const val EMAIL = "10001@qq.com" // 林晓, author of server post 1

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ProfileTest {
    /**
     * Application context, available before any activity exists; setUp and the theme test open
     * their own CampusStore with it.
     */
    private val context = ApplicationProvider.getApplicationContext<Context>()

    init {
        startStandIns()
    }

    // Before the activity starts: tests named signedIn… restore 林晓's saved token, tests named
    // draft… find a saved draft.
    @get:Rule(order = 0)
    val setUp = object : TestWatcher() {
        override fun starting(description: Description) {
            val name = description.methodName
            if (name.startsWith("signedIn")) saveSession(EMAIL)
            // use closes this store once the draft is written, before the activity rule starts the
            // app.
            if (name.startsWith("draft")) CampusStore(context).use { it.saveDraft(Draft(Room.CLUB, "周末社团联谊", "地点待定")) }
        }
    }

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for idle so later lookups see the composed profile page.
     */
    private fun openProfile() {
        app.onNodeWithText("我的").performClick()
        app.waitForIdle()
    }

    private fun open(text: String) {
        app.onNodeWithText(text).performClick()
        app.waitForIdle()
    }

    // Job 15: the profile shows the account, and its lists hold my posts (device and server) and
    // the posts I saved.
    @Test
    fun signedInProfileListsMyPostsAndSavedPosts() {
        app.openWall()
        // The save below must go through signed in, so this waits up to 10 s for the profile to
        // load.
        app.waitUntil(10_000) { app.accounts.profile != null }
        app.onNodeWithTag("post-feed").performScrollToNode(hasText("操场看台捡到一把蓝色雨伞"))
        app.onNode(hasContentDescription("收藏") and hasAnyAncestor(hasText("操场看台捡到一把蓝色雨伞"))).performClick()
        // Counts are checked only after the save shows in the model as a saved post.
        app.waitUntil(5_000) { app.model.data!!.posts.any { it.saved } }
        openProfile()
        app.onNodeWithText("林晓").assertExists()
        app.onNodeWithText(EMAIL).assertExists()
        // Both matchers apply to one node, so this finds the 我的帖子 row that also holds the count 2,
        // one device post plus server post 1.
        app.onNode(hasText("我的帖子") and hasText("2")).assertExists()
        app.onNode(hasText("收藏") and hasText("1")).assertExists()
        open("我的帖子")
        app.onNodeWithText("食堂二楼的新窗口").assertExists()
        app.onNodeWithText("期末复习资料互助").assertExists()
        // This post is in the feed but not the account's, so it must stay out of the list.
        app.onNodeWithText("数学周测错题整理").assertDoesNotExist()
        app.onNodeWithContentDescription("返回").performClick()
        app.waitForIdle()
        open("收藏")
        app.onNodeWithText("操场看台捡到一把蓝色雨伞").assertExists()
        app.onNodeWithText("食堂二楼的新窗口").assertDoesNotExist()
    }

    // Job 15: my posts follow the account: signing in mid-session makes the server post mine,
    // signing out makes it someone else's again.
    @Test
    fun myPostsFollowSigningInAndOut() {
        app.openWall()
        openProfile()
        // Signed out, only the device post is own, so the count is 1.
        app.onNode(hasText("我的帖子") and hasText("1")).assertExists()
        open("登录 / 注册")
        app.onNode(hasSetTextAction() and hasText("QQ 邮箱")).performTextInput(EMAIL)
        open("发送验证码")
        app.waitUntil(10_000) { CampusStub.lastCode(EMAIL) != null }
        app.onNode(hasSetTextAction() and hasText("6 位验证码")).performTextInput(CampusStub.lastCode(EMAIL)!!)
        open("登录 / 注册")
        app.waitUntil(10_000) { app.accounts.profile != null }
        app.onNodeWithContentDescription("返回").performClick()
        // The own flag of server post 1 changes after the profile arrives, so the count is polled
        // until it goes from 1 to 2.
        app.waitUntil(10_000) { app.model.data!!.posts.count { it.own } == 2 }
        app.onNode(hasText("我的帖子") and hasText("2")).assertExists()
        open("我的帖子")
        app.onNodeWithText("期末复习资料互助").assertExists()
        app.onNodeWithContentDescription("返回").performClick()
        app.waitForIdle()

        // Tapping the account name opens the page that holds 退出登录.
        open("林晓")
        open("退出登录")
        app.waitUntil(10_000) { app.accounts.profile == null }
        app.onNodeWithContentDescription("返回").performClick()
        // Signing out makes server post 1 someone else's again, dropping the count back to 1.
        app.waitUntil(10_000) { app.model.data!!.posts.count { it.own } == 1 }
        app.onNode(hasText("我的帖子") and hasText("1")).assertExists()
    }

    // Job 15: the draft page continues the draft in the editor, and deletes it only once confirmed.
    @Test
    fun draftContinuesInTheEditorAndDeletesAfterConfirm() {
        app.openWall()
        openProfile()
        open("草稿")
        app.onNodeWithText("周末社团联谊").assertExists()
        app.onNodeWithText("地点待定").assertExists()
        open("继续编辑")
        // The title field and the selected CLUB chip both show the editor was filled from the
        // saved draft.
        app.onNode(hasSetTextAction() and hasText("周末社团联谊")).assertExists()
        app.onNode(hasText(Room.CLUB.label) and isSelected()).assertExists()
        app.onNodeWithContentDescription("返回").performClick()
        // Leaving without saving must leave the stored draft as it was, which the next line
        // checks.
        open("不保存")
        app.onNodeWithText("周末社团联谊").assertExists()

        open("删除草稿")
        // Cancelling the confirmation keeps the draft.
        open("取消")
        app.onNodeWithText("周末社团联谊").assertExists()
        open("删除草稿")
        open("删除")
        app.waitUntil(5_000) { app.onAllNodesWithText("还没有草稿").fetchSemanticsNodes().isNotEmpty() }
        // Checks the store, not only the screen: after deletion its snapshot holds no draft.
        assertNull(app.model.store.snapshot().draft)
    }

    // Job 15: the dark theme set in 外观 is stored, and after the activity is recreated the app is
    // still drawn dark.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun darkThemeLastsAfterTheActivityIsRecreated() {
        app.openWall()
        openProfile()
        // The 外观 row shows the current mode 浅色; tapping it opens the theme settings.
        app.onNode(hasText("外观") and hasText("浅色")).performClick()
        app.waitForIdle()
        app.onNodeWithText("深色主题").assertIsOff().performClick()
        // The model flag flips first; the separate store opened next shows the choice was also
        // written to the device.
        app.waitUntil(10_000) { app.model.data!!.dark }
        assertTrue(CampusStore(context).use { it.snapshot().dark })

        // Recreating rebuilds the activity, so the dark setting must come back from storage.
        app.activityRule.scenario.recreate()
        app.waitUntil(10_000) { app.onAllNodesWithText("深色主题").fetchSemanticsNodes().isNotEmpty() }
        app.onNodeWithText("深色主题").assertIsOn()
        // Drawn afresh: the page background under the appearance card is the dark scheme's.
        val view = app.activity.window.decorView
        // Real pixels come from drawing the decor view into a bitmap, which needs the NATIVE
        // graphics mode set on this test.
        val page = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(page))
        // Compared as ARGB ints, so alpha counts too: an opaque 0xFF14181F is expected at half the
        // width and three quarters of the height.
        assertEquals(Color(0xFF14181F).toArgb(), page.getPixel(page.width / 2, page.height * 3 / 4))
    }
}
