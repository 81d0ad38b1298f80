/*
 * Passes tab.ordinal, 0.0f and b.d(230, 0, e.a()) to tabPagerState.g; the first WallTab passes 0.
 */
package com.calnevan.qingyuan

import androidx.compose.animation.core.b
import androidx.compose.animation.core.e
import androidx.compose.foundation.pager.d

internal suspend fun scrollToWallTab(
    tabPagerState: d,
    tab: WallTab,
): Unit = tabPagerState.g(tab.ordinal, 0.0f, b.d(230, 0, e.a()))
