/*
 * Robolectric Compose tests for the rooms tab, run on a fixed 411×891 dp screen. The init block
 * calls startStandIns() before the rule property is created, so that setup happens before
 * MainActivity is launched. Each test first calls openRooms, which waits for server posts and
 * operations, then clicks 知道了 and 分类. The tests then check each room's count with assertCount,
 * open a room's feed, and remove posts from view with hide.
 */
package com.calnevan.qingyuan

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class RoomsTest {
    init {
        startStandIns()
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    // The rooms tab once the server's posts are in.
    private fun openRooms() {
        // The wait lasts up to 20 s and needs two things at once: a post with a positive id, and
        // non-null operations. The clicks after it use onNodeWithText, which fails when no node
        // shows that text, so they only pass once this state has loaded.
        app.waitUntil(20_000) { app.model.data?.posts.orEmpty().any { it.id > 0 } && app.model.operations != null }
        app.waitForIdle()
        app.onNodeWithText("知道了").performClick()
        app.onNodeWithText("分类").performClick()
        app.waitForIdle()
    }

    /**
     * Passes only if a single node matches both its label and the count as text. For example,
     * Room.LOST with 2 needs a node carrying the LOST label and "2".
     */
    private fun assertCount(room: Room, count: Int) =
        app.onNode(hasText(room.label) and hasText(count.toString())).assertExists()

    private fun hide(title: String) {
        // The 更多操作 button is chosen by an ancestor that shows the title, so only that post's menu
        // opens. The wait then lasts until no node shows the title, for up to 5 s.
        app.onNode(hasContentDescription("更多操作") and hasAnyAncestor(hasText(title))).performClick()
        app.onNodeWithText("隐藏").performClick()
        app.waitUntil(5_000) { app.onAllNodesWithText(title).fetchSemanticsNodes().isEmpty() }
    }

    // Job 5: counts per room (device and server posts), a room's feed, and 发动态 from the room
    // starts a post in that room.
    @Test
    fun roomsCountPostsOpenARoomAndComposeInIt() {
        openRooms()
        assertCount(Room.DAILY, 3)
        assertCount(Room.STUDY, 3)
        assertCount(Room.CLUB, 2)
        assertCount(Room.LOST, 2)
        app.onNodeWithText(Room.LOST.label).performClick()
        app.waitForIdle()
        app.onNodeWithText(Room.LOST.description).assertExists()
        app.onNodeWithText("捡到一张校园卡").assertExists()
        app.onNodeWithText("操场看台捡到一把蓝色雨伞").assertExists()
        app.onNodeWithText("数学周测错题整理").assertDoesNotExist()
        // Starting a post from inside a room preselects that room: the LOST label must be the
        // selected node, and the 标题 field must be present.
        app.onNodeWithText("发动态").performClick()
        app.waitForIdle()
        app.onNode(hasText(Room.LOST.label) and isSelected()).assertExists()
        app.onNodeWithText("标题").assertExists()
    }

    // Job 5: hidden posts leave their room's feed and count; a room left empty says so.
    @Test
    fun hiddenPostsLeaveTheRoomAndAnEmptyRoomSaysSo() {
        openRooms()
        app.onNodeWithText(Room.LOST.label).performClick()
        app.waitForIdle()
        hide("捡到一张校园卡")
        app.onNodeWithText("操场看台捡到一把蓝色雨伞").assertExists()
        hide("操场看台捡到一把蓝色雨伞")
        app.onNodeWithText("这个分类还没有帖子").assertExists()
        app.onNodeWithContentDescription("返回").performClick()
        app.waitForIdle()
        // Hiding both lost-and-found posts drops LOST from 2 to 0, while DAILY keeps its 3, so
        // hiding changes only the hidden posts' room.
        assertCount(Room.LOST, 0)
        assertCount(Room.DAILY, 3)
    }
}
