package com.calnevan.qingyuan

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    init {
        startStandIns()
    }

    // Tests named long… find CHAT_HISTORY_PAGE more messages in the 小满 chat, the newest last.
    @get:Rule(order = 0)
    val setUp = object : TestWatcher() {
        override fun starting(description: Description) {
            if (description.methodName.startsWith("long")) CampusStore(context).use { store ->
                val id = store.directChat("小满")
                repeat(CHAT_HISTORY_PAGE) { store.addChatMessage(id, "第 ${it + 1} 条", emptyList()) }
            }
        }
    }

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private fun openChat() {
        app.waitUntil(20_000) { app.model.data != null && app.model.operations != null }
        app.waitForIdle()
        app.onNodeWithText("知道了").performClick()
        app.onNode(hasText("消息") and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()
        app.waitForIdle()
        app.onNodeWithText("小满").performClick()
        app.waitForIdle()
    }

    private val history get() = app.onNode(hasScrollToIndexAction())

    // Sending copies attachments off the main thread; the field and the pending row empty once
    // the message is in.
    private fun send() {
        app.onNodeWithContentDescription("发送").performClick()
        app.waitUntil(10_000) {
            app.onNode(hasSetTextAction()).fetchSemanticsNode().config[SemanticsProperties.EditableText].text.isEmpty() &&
                app.onAllNodes(hasContentDescription("移除附件", substring = true)).fetchSemanticsNodes().isEmpty()
        }
        app.waitForIdle()
    }

    // Job 9: 消息 lists the chats; the 小满 chat shows its history, a sent text appears in it and
    // copies to the clipboard from the long-press menu.
    @Test
    fun sentTextShowsInTheChatAndCopies() {
        openChat()
        app.waitFor(hasText("好，我会提前到。你可以带手机，我们一起拍几张校园光影。"))
        app.onNode(hasSetTextAction()).performTextInput("周五见")
        send()
        app.waitFor(hasText("周五见"))
        app.onNodeWithText("周五见").performTouchInput { longClick() }
        app.waitFor("复制")
        app.onNodeWithText("复制").performClick()
        val clip = context.getSystemService(ClipboardManager::class.java)!!.primaryClip!!
        assertEquals("周五见", clip.getItemAt(0).text.toString())
    }

    // Job 9: past CHAT_HISTORY_PAGE messages only the newest page shows, with 加载更早消息 above it;
    // loading earlier brings back the oldest ones and the button goes.
    @Test
    fun longHistoryLoadsEarlierMessagesOnRequest() {
        openChat()
        app.waitFor(hasText("第 $CHAT_HISTORY_PAGE 条"))
        history.performScrollToNode(hasText("加载更早消息"))
        app.onNodeWithText("第 1 条").assertExists()
        app.onNodeWithText("好，我会提前到。你可以带手机，我们一起拍几张校园光影。").assertDoesNotExist()
        app.onNodeWithText("加载更早消息").performClick()
        app.waitFor(hasText("好，我会提前到。你可以带手机，我们一起拍几张校园光影。"))
        history.performScrollToNode(hasText("嗨，周五摄影社体验有兴趣一起去吗？"))
        app.onNodeWithText("加载更早消息").assertDoesNotExist()
    }

    // Job 9: a file handed in through the picker waits in the pending row, is sent as an
    // attachment bubble and opens in another app.
    @Test
    fun pickedAttachmentIsSentAndOpens() {
        openChat()
        val file = File(context.cacheDir, "课程表.pdf").apply { writeText("周一 数学") }
        app.onNodeWithContentDescription("添加附件").performClick()
        val picker = shadowOf(app.activity).peekNextStartedActivityForResult()
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        app.waitFor(hasContentDescription("移除附件 课程表.pdf"))
        send()
        app.waitFor(hasText("课程表.pdf"))
        app.onNodeWithText("课程表.pdf").performClick()
        val opened = shadowOf(app.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("${context.packageName}.files", opened.data!!.authority)
        assertEquals("application/pdf", opened.type)
        assertEquals("周一 数学", File(context.filesDir, "chat").listFiles()!!.single().readText())
    }
}
