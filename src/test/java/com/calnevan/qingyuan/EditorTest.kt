package com.calnevan.qingyuan

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calnevan.qingyuan.stubs.CampusStub
import java.io.File
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class EditorTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    init {
        startStandIns()
    }

    // Tests named signedIn… restore 林晓's saved token before the activity starts.
    @get:Rule(order = 0)
    val setUp = object : TestWatcher() {
        override fun starting(description: Description) {
            if (description.methodName.startsWith("signedIn")) saveSession()
        }
    }

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private fun openEditor() {
        app.waitUntil(20_000) { app.model.data?.posts.orEmpty().any { it.id > 0 } && app.model.operations != null }
        app.waitForIdle()
        app.onNodeWithText("知道了").performClick()
        tap("发帖")
        app.onNodeWithText("发动态").assertExists()
    }

    private fun tap(text: String) {
        (if (text in listOf("发帖", "返回", "添加照片")) app.onNodeWithContentDescription(text) else app.onNodeWithText(text)).performClick()
        app.waitForIdle()
    }

    private fun field(label: String) = app.onNode(hasSetTextAction() and hasText(label))

    private fun fill(title: String, body: String) {
        tap(Room.CLUB.label)
        field("标题").performTextInput(title)
        field("正文").performTextInput(body)
    }

    private fun serverPosts() = URL(CampusStub.baseUrl + "posts/?page=1").readText()

    // Job 6: signed in, a post with a photo from the system picker is published to the server;
    // the editor closes, the new post opens and no draft is left. (Native graphics: the upload
    // decodes the photo with ImageDecoder.)
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signedInPublishWithAPhotoOpensTheNewPost() {
        openEditor()
        fill("周末摄影外拍", "周六上午九点校门口集合。")
        val photo = File(context.cacheDir, "picked.jpg")
        photo.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Decoding it once on this thread sets up the native runtime's JNI here: set up first on
        // an IO thread, it can abort the whole JVM under Robolectric.
        assertNotNull(decodeLocalPhoto(photo, 64))
        // A file that is not an image decodes to null, as on older Android.
        assertNull(decodeLocalPhoto(File(context.cacheDir, "broken.jpg").apply { writeText("x") }, 64))
        tap("添加照片")
        val picker = shadowOf(app.activity).peekNextStartedActivityForResult()
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        app.waitFor(hasContentDescription("移除第 1 张照片"))
        app.waitUntil(10_000) { app.accounts.profile != null }
        tap("发布")
        app.waitFor(hasText("帖子详情"))
        app.onNodeWithText("周六上午九点校门口集合。").assertExists()
        val post = app.model.data!!.posts.single { it.title == "周末摄影外拍" }
        assertEquals(Triple(Room.CLUB, true, 1), Triple(post.room, post.own, post.photos.size))
        assertNull(app.model.data!!.draft)
        assertTrue("周末摄影外拍" in serverPosts())
    }

    // Job 6: title and body stop at their limits; publishing without an account sends nothing,
    // says to sign in and keeps the editor open.
    @Test
    fun publishWithoutSignInSendsNothingAndLimitsHold() {
        openEditor()
        fill("标".repeat(TITLE_LIMIT + 5), "文".repeat(BODY_LIMIT + 5))
        field("标题").assert(hasText("标".repeat(TITLE_LIMIT), substring = false))
        app.onNodeWithText("$TITLE_LIMIT/$TITLE_LIMIT").assertExists()
        app.onNodeWithText("$BODY_LIMIT/$BODY_LIMIT").assertExists()
        tap("发布")
        app.waitFor(hasText("请先登录青苑账号"))
        app.onNodeWithText("发动态").assertExists()
        assertFalse("标标标" in serverPosts())
    }

    // Job 6: leaving asks 保存草稿？ (system back too); 继续编辑 stays, 保存草稿 keeps the draft,
    // which the profile's 草稿 then shows.
    @Test
    fun leavingAsksToSaveTheDraftAndSavingKeepsIt() {
        openEditor()
        fill("社团联谊", "地点待定")
        app.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        tap("继续编辑")
        app.onNodeWithText("保存草稿？").assertDoesNotExist()
        tap("返回")
        app.onNodeWithText("保存草稿？").assertExists()
        tap("保存草稿")
        app.waitFor(hasText("已保存草稿"))
        app.onNodeWithText("发动态").assertDoesNotExist()
        // The snackbar lies over the tabs until it goes.
        app.until { !app.shows("已保存草稿") }
        tap("我的")
        tap("草稿")
        app.onNodeWithText("社团联谊").assertExists()
    }

    // Job 6: when the server pauses posting, the next operations poll shows 当前暂停发帖 in the open
    // editor with 发布 off, and 发帖 then no longer opens the editor.
    @Test
    fun pausedPostingShowsInTheEditorAndKeepsItClosed() {
        openEditor()
        CampusStub.postsOpen = false
        // A later 45 s operations poll picks it up.
        app.until { app.mainClock.advanceTimeBy(45_000); app.shows("当前暂停发帖") }
        app.onNodeWithText("发布").assertIsNotEnabled()
        tap("返回")
        tap("不保存")
        tap("发帖")
        app.waitFor(hasText("当前暂停发帖"))
        app.onNodeWithText("发动态").assertDoesNotExist()
    }
}
