package com.calnevan.qingyuan

import org.junit.Assert.assertEquals
import org.junit.Test

// The rules that the data types themselves carry.
class CampusTypesTest {
    private fun message(body: String, vararg files: ChatAttachment) = ChatMessage(1, "小满", body, files.toList(), 0)

    @Test
    fun chatLinesAndAttachmentKinds() {
        val photo = ChatAttachment("a", "连廊.jpg", "image/jpeg", 10)
        assertEquals("放学见", message("放学见", photo).preview)
        assertEquals("[图片] 连廊.jpg", message(" ", photo).preview)
        assertEquals(AttachmentKind.VIDEO, photo.copy(mime = "video/mp4").kind)
        assertEquals(AttachmentKind.FILE, photo.copy(mime = "application/pdf").kind)
        val chat = ChatSummary(1, "小满", listOf("小满"), false, null, 3, false, false)
        assertEquals(3, chat.alerts)
        assertEquals(0, chat.copy(muted = true).alerts)
    }

    @Test
    fun screenLocationNamesItsPage() {
        val post = ScreenLocation(Tab.WALL, listOf("search", "post:5"), true)
        assertEquals("WALL/search/post:5", post.key)
        assertEquals("post:5", post.route)
        assertEquals("PROFILE/", ScreenLocation(Tab.PROFILE, emptyList(), true).key)
        assertEquals(true, ScreenLocation(Tab.ROOMS, listOf("room:CLUB", "editor:CLUB"), true).editor)
    }
}
