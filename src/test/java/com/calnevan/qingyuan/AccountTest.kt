package com.calnevan.qingyuan

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.calnevan.qingyuan.stubs.CampusStub
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock

private const val UNREACHABLE = "https://127.0.0.1:1/api/v1/"
private const val OFFLINE = "暂时无法连接青苑账号服务，请稍后重试"

// Job 14: 林晓's session is saved on the device before the app starts.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AccountTest {
    private val storage = AccountTokenStorage(ApplicationProvider.getApplicationContext())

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

    // From the wall to 我的, then the account card (林晓 once the saved session is restored).
    private fun openAccount() {
        app.waitFor("知道了")
        app.onNodeWithText("知道了").performClick()
        app.onNodeWithText("我的").performClick()
        // A failed restore says why instead of only timing out.
        app.until { app.shows("林晓") || app.accounts.notice.isNotEmpty() }
        assertEquals("", app.accounts.notice)
        app.onNodeWithText("林晓").performClick()
        app.waitFor("退出登录")
    }

    private fun signOut() {
        app.onNodeWithText("退出登录").performClick()
        app.waitFor("登录青苑")
    }

    // Job 14: the saved session is restored at start; sign out, then sign in with a mailed code,
    // which the next start restores.
    @Test
    fun restoredSessionSignOutThenSignInWithAQqMailCode() {
        openAccount()
        app.onNodeWithText("10001@qq.com").assertExists()
        signOut()
        assertNull(storage.read())
        app.onNodeWithText("QQ 邮箱").performTextInput("zhouyuan@qq.com")
        app.onNodeWithText("发送验证码").performClick()
        app.waitFor("验证码已发送，请查看 QQ 邮箱")
        app.onNodeWithText("6 位验证码").performTextInput(CampusStub.lastCode("zhouyuan@qq.com")!!)
        app.onNodeWithText("登录 / 注册").performClick()
        app.waitFor("周远")
        app.onNodeWithText("青苑账号").assertExists()
        app.onNodeWithText("zhouyuan@qq.com").assertExists()
        // The next start restores 周远 from the device.
        val next = AccountModel(app.activity.application)
        app.until { next.profile?.email == "zhouyuan@qq.com" }
    }

    // Job 14: only a QQ mail gets a code, a resend waits 60 s (also across a recreation) and a
    // wrong code shows the service's message.
    @Test
    fun codeNeedsAQqMailAndWaitsSixtySecondsToResend() {
        openAccount()
        signOut()
        val email = app.onNodeWithText("QQ 邮箱")
        email.performTextInput("zhouyuan@163.com")
        app.onNodeWithText("发送验证码").assertIsNotEnabled()
        email.performTextClearance()
        email.performTextInput("@qq.com")
        app.onNodeWithText("发送验证码").assertIsNotEnabled()
        email.performTextClearance()
        email.performTextInput(" ZhouYuan@QQ.com ")
        app.onNodeWithText("发送验证码").assertIsEnabled().performClick()
        app.waitFor("60 秒后可重发")
        // The wait outlasts a recreation of the activity.
        app.activityRule.scenario.recreate()
        app.onNodeWithText("60 秒后可重发").assertIsNotEnabled()
        // The wait counts on the device's clock: 59 s later one second is left, at 60 s it ends.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59))
        app.mainClock.advanceTimeBy(1_000)
        app.onNodeWithText("1 秒后可重发").assertIsNotEnabled()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        app.mainClock.advanceTimeBy(1_000)
        app.onNodeWithText("发送验证码").assertIsEnabled()
        // A wrong code: the service's own message, still signed out.
        app.onNodeWithText("6 位验证码").performTextInput("000000")
        app.onNodeWithText("登录 / 注册").performClick()
        app.waitFor("验证码错误")
        app.onNodeWithText("登录青苑").assertExists()
    }

    // Job 14: the staff login, wrong then right password; signing out of a session the service
    // has already dropped still signs out.
    @Test
    fun staffLoginThenSignOutOfAnExpiredSession() {
        openAccount()
        signOut()
        app.onNodeWithText("放课老师").performClick()
        app.onNodeWithText("放课老师账号").performTextInput(CampusStub.STAFF_USERNAME)
        app.onNodeWithText("密码").performTextInput("wrong")
        app.onNodeWithText("继续").performClick()
        app.waitFor("账号或密码错误")
        app.onNodeWithText("密码").performTextClearance()
        app.onNodeWithText("密码").performTextInput(CampusStub.STAFF_PASSWORD)
        app.onNodeWithText("继续").performClick()
        app.waitFor("青苑管理员")
        assertEquals("", app.accounts.profile?.email)
        CampusStub.revokeAll()
        signOut()
        assertNull(storage.read())
    }

    // Job 14: an unreachable service is reported, starts no resend wait and keeps the saved session.
    @Test
    fun unreachableServiceSaysSoAndKeepsTheSavedSession() {
        openAccount()
        signOut()
        System.setProperty("qingyuan.api", UNREACHABLE)
        app.onNodeWithText("QQ 邮箱").performTextInput("zhouyuan@qq.com")
        app.onNodeWithText("发送验证码").performClick()
        app.waitFor(OFFLINE)
        // No code went out, so no resend wait either.
        app.onNodeWithText("发送验证码").assertIsEnabled()
        // A start without the service keeps the saved session for the next try.
        val saved = CampusStub.tokenFor("10001@qq.com")
        storage.write(saved)
        val next = AccountModel(app.activity.application)
        app.until { next.notice == OFFLINE }
        assertNull(next.profile)
        assertEquals(saved, storage.read())
        pointBackAtTheStandIn()
        next.restore()
        app.until { next.profile?.displayName == "林晓" }
    }
}

// Job 14: the saved session was revoked on the service before this start.
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class ExpiredSessionTest {
    private val storage = AccountTokenStorage(ApplicationProvider.getApplicationContext())

    init {
        startStandIns()
        storage.write(CampusStub.tokenFor("10001@qq.com"))
        CampusStub.revokeAll()
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    // Job 14: a saved token the service rejects (401) is dropped and the user told to sign in again.
    @Test
    fun rejectedSavedTokenIsClearedAndAsksToSignInAgain() {
        app.waitUntil(30_000) { app.waitForIdle(); app.accounts.notice.isNotEmpty() && app.model.operations != null }
        app.onNodeWithText("知道了").performClick()
        app.onNodeWithText("我的").performClick()
        app.onNodeWithText("登录 / 注册").performClick()
        app.onNodeWithText("登录青苑").assertExists()
        app.onNodeWithText("登录已过期，请重新登录").assertExists()
        assertNull(storage.read())
        assertNull(app.accounts.campusToken)
    }
}
