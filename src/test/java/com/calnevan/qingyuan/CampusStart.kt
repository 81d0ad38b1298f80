package com.calnevan.qingyuan

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The README's start command: the stand-ins on this machine, then the real MainActivity under
 * Robolectric; once it settles, prints what the first screen shows.
 */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class CampusStart {
    init {
        startStandIns()
    }

    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        app.waitUntil(20_000) { app.model.data != null }
        app.waitForIdle()
        println("== 青苑: what the first screen shows ==")
        fun show(node: SemanticsNode, depth: Int) {
            val text = node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
                ?: node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")
            if (!text.isNullOrBlank()) println("  ".repeat(depth) + text)
            node.children.forEach { show(it, depth + if (text.isNullOrBlank()) 0 else 1) }
        }
        // The page, then any dialog over it.
        app.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { show(it, 0) }
    }
}
