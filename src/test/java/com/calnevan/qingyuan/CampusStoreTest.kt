package com.calnevan.qingyuan

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CampusStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val store = CampusStore(context)

    private fun online(id: Long, title: String = "帖子$id") =
        Post(id, Room.DAILY, "小满", title, "正文", emptyList(), 1_000L * id, 0, false, false, false, false)

    @Test
    fun feedsFilterHiddenRoomAndSearch() {
        store.setHidden(-2, true)
        store.putOnlinePost(online(7, "Photo Walk"))
        val data = store.snapshot()
        assertEquals(listOf(-1L, -3, -4, -5, -6, 7), data.feed().map { it.id })
        assertEquals(listOf(-4L), data.feed(Room.LOST).map { it.id })
        assertEquals(listOf(-4L), data.feed(search = "  雨伞 ").map { it.id })
        assertEquals(listOf(-5L), data.feed(search = "牛肉面").map { it.id })
        assertEquals(listOf(7L), data.feed(search = "photo walk").map { it.id })
        assertEquals(data.feed().size, data.feed(search = "  ").size)
        assertEquals(listOf(-1L, -3, -5, -6, -4, 7), data.feed(popular = true).map { it.id })
    }

    @Test
    fun draftIsSavedReplacedAndDeleted() {
        store.saveDraft(Draft(Room.STUDY, "标题", "正文", listOf("a.jpg")))
        assertEquals(Draft(Room.STUDY, "标题", "正文", listOf("a.jpg")), store.snapshot().draft)
        store.saveDraft(Draft(title = "新的"))
        assertEquals(Draft(title = "新的"), store.snapshot().draft)
        store.saveDraft(null)
        assertEquals(null, store.snapshot().draft)
    }

    @Test
    fun darkLastsAcrossStores() {
        assertFalse(store.snapshot().dark)
        store.setDark(true)
        store.close()
        assertTrue(CampusStore(context).snapshot().dark)
    }

    @Test
    fun replaceOnlinePostsKeepsLocalFlagsAndDropsStale() {
        listOf(online(1), online(2), online(3)).forEach(store::putOnlinePost)
        store.toggleLike(1)
        store.toggleSaved(1)
        store.setHidden(2, true)
        store.replaceOnlinePosts(listOf(online(1, "改过的标题"), online(2)))
        val posts = store.snapshot().posts.associateBy { it.id }
        assertEquals(setOf(-6L, -5, -4, -3, -2, -1, 1, 2), posts.keys)
        with(posts.getValue(1)) { assertTrue(liked && saved && !hidden); assertEquals("改过的标题", title) }
        assertTrue(posts.getValue(2).hidden)
    }

    @Test
    fun chatsPinMuteDirectAndGroups() {
        val before = store.snapshot().chats
        val group = before.single { it.group }
        store.pinChat(group.id, true)
        store.muteChat(group.id, true)
        val chats = store.snapshot().chats
        assertEquals(group.id, chats.first().id)
        assertTrue(chats.first().pinned && chats.first().muted)
        assertEquals(before.single { !it.group }.id, store.directChat("小满"))
        assertEquals(before.size, store.snapshot().chats.size)
        assertThrows(IllegalArgumentException::class.java) { store.createGroup("  ", listOf("小满")) }
        assertThrows(IllegalArgumentException::class.java) { store.createGroup("新群", listOf("路人")) }
        assertEquals(group.id, store.groupChat(campusGroups.first()))
    }

    @Test
    fun chatHistoryPagesAndClearReturnsAttachments() {
        val chat = store.directChat("柚子")
        repeat(CHAT_HISTORY_PAGE + 5) { store.addChatMessage(chat, "m$it", emptyList()) }
        val page = store.chatHistory(chat, CHAT_HISTORY_PAGE)
        assertEquals(CHAT_HISTORY_PAGE, page.messages.size)
        assertTrue(page.hasMore)
        assertEquals("m${CHAT_HISTORY_PAGE + 4}", page.messages.last().body)
        assertFalse(store.chatHistory(chat, CHAT_HISTORY_PAGE + 5).hasMore)
        val file = ChatAttachment("key", "课表.pdf", "application/pdf", 10)
        store.addChatMessage(chat, "", listOf(file))
        assertEquals(listOf(file), store.clearChat(chat))
        assertTrue(store.chatHistory(chat, CHAT_HISTORY_PAGE).messages.isEmpty())
        assertTrue(store.snapshot().chats.any { it.id == chat })
    }

    @Test
    fun markReadByIdOrByType() {
        val unread = { store.snapshot().notices.filter { !it.read }.map { it.type } }
        val reply = store.snapshot().notices.first { it.type == NoticeType.REPLY && !it.read }
        store.markRead(reply.id, null)
        assertFalse(NoticeType.REPLY in unread())
        assertTrue(NoticeType.LIKE in unread() && NoticeType.CAMPUS in unread())
        store.markRead(null, NoticeType.CAMPUS)
        assertEquals(listOf(NoticeType.LIKE), unread())
    }
}
