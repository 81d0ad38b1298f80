/*
 * Checks that replacing the store's online posts with a new server list drops posts missing from
 * it and updates the rest, while keeping the like, saved and hidden flags set locally. Three posts
 * are stored and flagged, then replaced by a list without post 3.
 */
package com.calnevan.qingyuan

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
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
    fun replaceOnlinePostsKeepsLocalFlagsAndDropsStale() {
        listOf(online(1), online(2), online(3)).forEach(store::putOnlinePost)
        store.toggleLike(1)
        store.toggleSaved(1)
        store.setHidden(2, true)
        store.replaceOnlinePosts(listOf(online(1, "改过的标题"), online(2)))
        val posts = store.snapshot().posts.associateBy { it.id }
        // Ids -6 to -1 are never added here, yet they are expected to remain; only post 3 is gone.
        assertEquals(setOf(-6L, -5, -4, -3, -2, -1, 1, 2), posts.keys)
        with(posts.getValue(1)) { assertTrue(liked && saved && !hidden); assertEquals("改过的标题", title) }
        assertTrue(posts.getValue(2).hidden)
    }
}
