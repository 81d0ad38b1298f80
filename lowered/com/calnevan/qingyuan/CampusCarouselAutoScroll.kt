package com.calnevan.qingyuan

import androidx.compose.foundation.pager.d

import kotlinx.coroutines.c
import kotlinx.coroutines.g

// Advances the carousel every 7 seconds unless the user is scrolling it.
internal suspend fun c.autoScrollCampusCarousel(pagerState: d, slideCount: Int) {
    // Each pass waits first, so the first advance comes one full delay after start.
    while (kotlinx.coroutines.d.d(this)) {
        g.b(7000L)
        // l() equal to slideCount still advances: slideCount 3 and l() 3 scroll to 4, then no
        // further passes advance.
        if (!pagerState.b() && pagerState.l() <= slideCount) {
            pagerState.g(pagerState.l() + 1)
        }
    }
}
