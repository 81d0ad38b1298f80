package com.calnevan.qingyuan

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import com.calnevan.qingyuan.stubs.AndroidKeyStoreStub
import com.calnevan.qingyuan.stubs.CampusStub

// Points the app at the stand-ins on this machine before MainActivity starts.
fun startStandIns() {
    CampusStub.start()
    CampusStub.reset()
    AndroidKeyStoreStub.install()
    // Robolectric keeps androidx statics from test to test: the cached AndroidViewModelFactory
    // would build this test's view models on the previous test's Application (and its database),
    // and FileProvider would map files under the previous test's files folder.
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
}

// The activity's own view models, as CampusApp gets them.
val AndroidComposeTestRule<*, out ComponentActivity>.model: CampusModel
    get() = ViewModelProvider(activity)[CampusModel::class.java]

val AndroidComposeTestRule<*, out ComponentActivity>.accounts: AccountModel
    get() = ViewModelProvider(activity)[AccountModel::class.java]

// A saved session of 林晓 (server user 2, author of server post 1), restored as the app starts.
fun saveSession(email: String = "10001@qq.com") =
    AccountTokenStorage(ApplicationProvider.getApplicationContext()).write(CampusStub.tokenFor(email))

// The wall with the server's posts and operations, its popup announcement dismissed.
fun AndroidComposeTestRule<*, out ComponentActivity>.openWall() {
    waitUntil(20_000) { model.data?.posts.orEmpty().any { it.id > 0 } && model.operations != null }
    waitForIdle()
    onNodeWithText("知道了").performClick()
}

fun AndroidComposeTestRule<*, *>.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

// Idles the main looper on each try, where the models' coroutines resume.
fun AndroidComposeTestRule<*, *>.until(condition: () -> Boolean) = waitUntil(30_000) { waitForIdle(); condition() }

fun AndroidComposeTestRule<*, *>.waitFor(matcher: SemanticsMatcher) = until { onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }

fun AndroidComposeTestRule<*, *>.waitFor(text: String) = waitFor(hasText(text))
