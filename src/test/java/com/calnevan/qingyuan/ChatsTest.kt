package com.calnevan.qingyuan

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.google.zxing.client.android.Intents
import java.io.File
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ChatsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val pdf = ChatAttachment("k-pdf", "课表.pdf", "application/pdf", 1)
    private val jpg = ChatAttachment("k-jpg", "连廊.jpg", "image/jpeg", 1)

    init {
        startStandIns()
        // Two earlier messages of mine to 小满, with their attachment files.
        CampusStore(context).use { store ->
            val chat = store.directChat("小满")
            store.addChatMessage(chat, "周五的课表发你了", listOf(pdf))
            store.addChatMessage(chat, "连廊的照片", listOf(jpg))
        }
        listOf(pdf, jpg).forEach { ChatFiles(context).file(it).apply { parentFile!!.mkdirs() }.writeText("x") }
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    private fun chats() = app.model.data!!.chats
    private fun chat(title: String) = chats().single { it.title == title }
    private fun click(text: String) = app.onNodeWithText(text).performClick()
    private fun await(condition: () -> Boolean) = app.until(condition)
    private fun sees(text: String) = app.waitFor(text).also { app.onNodeWithText(text).assertExists() }
    private fun gone(text: String) = app.onNodeWithText(text).assertDoesNotExist()
    private fun back() = app.onNodeWithContentDescription("返回").performClick()
    private fun field() = app.onNode(hasSetTextAction())

    // The 消息 tab, then the 会话菜单 item given.
    private fun inbox(menu: String? = null) {
        app.waitUntil(20_000) { app.shows("知道了") }
        click("知道了")
        click("消息")
        if (menu != null) app.onNodeWithContentDescription("会话菜单").performClick().also { click(menu) }
    }

    private fun settingsOf(title: String) {
        inbox()
        click(title)
        app.onNodeWithContentDescription("聊天设置").performClick()
    }

    // The host answers the camera's or the picker's request (null: cancelled).
    private fun answer(result: Intent?) {
        app.waitForIdle()
        val shadow = shadowOf(app.activity)
        val code = if (result == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, code, result)
        app.waitForIdle()
    }

    private fun scan(contents: String?) = answer(contents?.let { Intent().putExtra(Intents.Scan.RESULT, it) })

    // Job 10: pin and mute show at once; clearing asks first; 清空 removes the messages and their
    // files.
    @Test
    fun chatSettingsPinMuteAndClear() {
        settingsOf("小满")
        click("设为置顶")
        await { chat("小满").pinned }
        app.onNodeWithText("设为置顶").assertIsOn()
        click("消息免打扰")
        await { chat("小满").muted }
        app.onNodeWithText("消息免打扰").assertIsOn()
        click("清空聊天记录")
        click("取消")
        app.waitForIdle()
        assertEquals("连廊的照片", chat("小满").latest?.body)
        click("清空聊天记录")
        click("清空")
        await { chat("小满").latest == null }
        assertFalse(ChatFiles(context).file(pdf).exists() || ChatFiles(context).file(jpg).exists())
        back()
        sees("暂无消息")
        back()
        app.onNodeWithText("小满").assert(hasText("置顶")).assert(hasText("暂无消息"))
    }

    // History search: text or attachment name, any case; a kind chip keeps messages with such an
    // attachment.
    @Test
    fun historySearchWithKindChips() {
        settingsOf("小满")
        click("查找聊天记录")
        await { app.shows("周五的课表发你了") }
        field().performTextInput("连廊")
        await { !app.shows("周五的课表发你了") }
        sees("连廊的照片")
        sees("好呀，放学后在连廊碰面。")
        click("图片")
        gone("好呀，放学后在连廊碰面。")
        sees("连廊的照片")
        click("文件")
        sees("没有匹配的聊天记录")
        field().performTextReplacement("课表.PDF")
        await { app.shows("周五的课表发你了") }
        click("全部")
        gone("连廊的照片")
        // Long-pressing a found attachment hands its file to another app, as in the chat.
        app.onNodeWithText("课表.pdf").performTouchInput { longClick() }
        assertEquals(Intent.ACTION_VIEW, shadowOf(app.activity.application).nextStartedActivity?.action)
    }

    // The QR dialog shows the code; 发起群聊 in a direct chat starts with that contact; a group's
    // settings offer 群聊二维码 and no 发起群聊.
    @Test
    fun qrDialogAndGroupFromADirectChat() {
        settingsOf("小满")
        click("联系人二维码")
        await { app.onAllNodesWithContentDescription("青苑会话二维码").fetchSemanticsNodes().isNotEmpty() }
        click("完成")
        click("发起群聊")
        field().performTextInput("周五拍照")
        app.onNodeWithText("创建").assertIsNotEnabled()
        click("山茶")
        app.onNodeWithText("创建").assertIsEnabled().performClick()
        await { chats().any { it.group && it.title == "周五拍照" } }
        assertEquals(listOf("小满", "山茶"), chat("周五拍照").members)
        app.onNodeWithContentDescription("聊天设置").performClick()
        sees("群聊二维码")
        gone("发起群聊")
    }

    // Job 11: a classmate opens a new direct chat; picked again, that same chat opens.
    @Test
    fun addFriendOpensOneDirectChat() {
        inbox("添加好友")
        click("柚子")
        await { chats().any { it.title == "柚子" } }
        sees("暂无消息")
        back()
        click("柚子")
        sees("暂无消息")
        app.waitForIdle()
        assertEquals(1, chats().count { it.title == "柚子" })
    }

    // Joining a suggested group opens it with its members; joined groups show no 加入; search
    // narrows the lists.
    @Test
    fun joinGroupFromTheDirectory() {
        inbox("添加好友")
        app.onNodeWithText("摄影社活动群").assert(hasText("加入").not())
        app.onNodeWithText("校园学习互助群").assert(hasText("加入")).performClick()
        await { chats().any { it.group && it.title == "校园学习互助群" } }
        assertEquals(listOf("山茶", "阿墨"), chat("校园学习互助群").members)
        sees("暂无消息")
        back()
        app.onNodeWithText("校园学习互助群").assert(hasText("加入").not())
        field().performTextInput("互助")
        gone("山茶")
        field().performTextReplacement("无此人")
        sees("暂无")
    }

    // Job 12: 扫一扫 opens the camera; a classmate's code offers 添加好友, opening the chat.
    @Test
    fun scanAClassmateAddsAFriend() {
        inbox("扫一扫")
        scan("qingyuan://contact/柚子")
        sees("柚子")
        click("添加好友")
        await { chats().any { !it.group && it.title == "柚子" } }
        sees("暂无消息")
    }

    // Cancelled: nothing; an unknown classmate or http is copied; https opens; a group to join
    // offers 加入群聊; a joined one opens.
    @Test
    fun scanResultsPickTheirAction() {
        inbox("扫一扫")
        scan(null)
        gone("扫描结果")
        fun again(contents: String) = click("打开相机").also { scan(contents) }
        again("qingyuan://contact/路人")
        sees("qingyuan://contact/路人")
        click("复制")
        val clipboard = app.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("qingyuan://contact/路人", clipboard.primaryClip!!.getItemAt(0).text)
        again("http://example.com/a")
        sees("复制")
        click("取消")
        again("https://example.com/a")
        click("打开链接")
        val started = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to Uri.parse("https://example.com/a"), started.action to started.data)
        again("qingyuan://group/校园学习互助群")
        sees("加入群聊")
        click("取消")
        again("qingyuan://group/摄影社活动群")
        click("打开群聊")
        sees("周五体验活动在教学楼连廊集合，欢迎来玩。")
        assertEquals(1, chats().count { it.group })
    }

    // 从相册识别 decodes the app's own QR code; an image without one says so.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun albumImageIsDecoded() {
        inbox("扫一扫")
        scan(null)
        fun pick(bitmap: Bitmap) {
            val file = File(context.cacheDir, "pick${System.nanoTime()}.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Read once on this thread, as the app reads it, so the native runtime's JNI is set up
            // here: set up first on an IO thread, it can abort the whole JVM under Robolectric.
            context.contentResolver.openInputStream(Uri.fromFile(file))!!.use { BitmapFactory.decodeStream(it)!!.recycle() }
            click("从相册识别")
            answer(Intent().setData(Uri.fromFile(file)))
        }
        pick(createConversationQrBitmap(Uri.Builder().scheme("qingyuan").authority("group").appendPath("校园学习互助群").build().toString()))
        await { app.shows("扫描结果") }
        sees("校园学习互助群")
        click("取消")
        pick(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) })
        await { app.shows("图片中没有识别到二维码") }
    }

    // Job 13: 创建 needs a name and two classmates; the group opens, name trimmed.
    @Test
    fun createAGroup() {
        inbox("发起群聊")
        app.onNodeWithText("创建").assertIsNotEnabled()
        field().performTextInput("  篮球队  ")
        click("风吹过")
        app.onNodeWithText("创建").assertIsNotEnabled()
        click("柚子")
        click("创建")
        await { chats().any { it.group && it.title == "篮球队" } }
        assertEquals(listOf("风吹过", "柚子"), chat("篮球队").members)
        sees("篮球队")
    }

    // Name capped at 40; blank name or a deselected classmate keeps 创建 off.
    @Test
    fun groupNameAndMemberChecks() {
        inbox("发起群聊")
        field().performTextInput("群".repeat(45))
        field().assert(hasText("群".repeat(40)))
        click("山茶")
        click("阿墨")
        click("阿墨")
        app.onNodeWithText("创建").assertIsNotEnabled()
        click("阿墨")
        field().performTextReplacement("   ")
        app.onNodeWithText("创建").assertIsNotEnabled()
    }
}
