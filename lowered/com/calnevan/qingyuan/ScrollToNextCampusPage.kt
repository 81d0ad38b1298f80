/*
 * Calls pagerState.g with index plus one; index 2 passes 3.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.pager.d

internal suspend fun scrollToNextCampusPage(pagerState: d, index: Int): Unit {
    pagerState.g(index + 1)
}
