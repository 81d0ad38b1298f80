package com.calnevan.qingyuan

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calnevan.qingyuan.stubs.CampusStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

// Jobs 16 and 17, with 林晓 signed in on this device.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class OperationsTest {
    init {
        startStandIns()
        saveSession()
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @After
    fun pointBackAtTheStandIn() {
        System.setProperty("qingyuan.api", CampusStub.baseUrl)
    }

    // The user leaves the app and comes back: boot runs again on resume and checks operations.
    private fun leaveAndReturn() {
        app.activityRule.scenario.moveToState(Lifecycle.State.STARTED)
        app.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
    }

    // Job 16: the 45 s poll finds maintenance, which replaces the app until 刷新状态 finds it over.
    @Test
    fun maintenancePageUntilRefreshedAfterItEnds() {
        app.waitFor("知道了")
        CampusStub.maintenance = true
        CampusStub.message = "青苑维护中，请稍后再来"
        // A later 45 s poll picks it up (one still running skips that round).
        app.until { app.mainClock.advanceTimeBy(45_000); app.shows("青苑维护中，请稍后再来") }
        // Neither the wall, its bar nor the popup show over the maintenance page.
        app.onNodeWithText("校园墙").assertDoesNotExist()
        app.onNodeWithText("知道了").assertDoesNotExist()
        // An unreachable server keeps the last known state.
        System.setProperty("qingyuan.api", "https://127.0.0.1:1/api/v1/")
        var checked = false
        app.model.checkOperations(true) { checked = true }
        app.until { checked }
        app.onNodeWithText("青苑维护中，请稍后再来").assertExists()
        pointBackAtTheStandIn()
        CampusStub.maintenance = false
        app.onNodeWithText("刷新状态").performClick()
        app.waitFor("校园墙")
        app.onNodeWithText("刷新状态").assertDoesNotExist()
        // Not dismissed yet, so the popup comes back with the wall.
        app.onNodeWithText("发帖请遵守社区规范。").assertExists()
        app.onNodeWithText("知道了").performClick()
    }

    // Job 16: a dismissed popup stays away across restarts until its revision changes.
    @Test
    fun popupAnnouncementShowsOncePerRevision() {
        app.waitFor("知道了")
        app.onNodeWithText("发帖请遵守社区规范。").assertExists()
        app.onNodeWithText("知道了").performClick()
        app.onNodeWithText("知道了").assertDoesNotExist()
        app.activityRule.scenario.recreate()
        app.waitFor("校园墙")
        app.onNodeWithText("知道了").assertDoesNotExist()
        // Kept on the device, where the next start reads it.
        app.until { app.model.store.shownAnnouncement() == "1:1" }
        val next = CampusModel(app.activity.application)
        app.until { next.shownAnnouncement == "1:1" }
        // A new revision of the same announcement shows again.
        CampusStub.announcements[0] = CampusStub.Announcement(1, "欢迎来到青苑", "社区规范已更新。", true, "2")
        leaveAndReturn()
        app.waitFor("社区规范已更新。")
        app.onNodeWithText("知道了").performClick()
        app.until { app.model.store.shownAnnouncement() == "1:2" }
    }

    // Job 17: a server action's notice, its own message when the server is out of reach, and the
    // server's message as it is.
    @Test
    fun errorsAndNoticesReachTheUserAsASnackbar() {
        app.waitFor("知道了")
        app.onNodeWithText("知道了").performClick()
        app.until { app.model.data?.posts.orEmpty().any { it.id > 0 } && app.accounts.profile != null }
        app.onNodeWithTag("post-feed").performScrollToNode(hasText("期末复习资料互助"))
        app.onNodeWithText("期末复习资料互助").performClick()
        fun report() {
            app.onNodeWithContentDescription("更多操作").performClick()
            app.onNodeWithText("举报").performClick()
            app.onNodeWithText("广告").performClick()
        }
        report()
        app.waitFor("已收到举报，我们会尽快处理")
        assertEquals(1, CampusStub.reports.size)
        System.setProperty("qingyuan.api", "https://127.0.0.1:1/api/v1/")
        report()
        app.waitFor("举报失败，请稍后重试")
        pointBackAtTheStandIn()
        CampusStub.revokeAll()
        report()
        app.waitFor("登录已过期，请重新登录")
        assertEquals(1, CampusStub.reports.size)
    }
}
