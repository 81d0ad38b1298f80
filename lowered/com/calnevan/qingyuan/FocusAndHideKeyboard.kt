/*
 * Suspending coroutine block that moves focus to the stored requester and then hides the software
 * keyboard, skipping the hide when no controller exists.
 */
package com.calnevan.qingyuan

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

private class FocusAndHideKeyboard(
    private val focus: FocusRequester,
    private val keyboard: SoftwareKeyboardController?
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(p1: CoroutineScope) {
        focus.requestFocus()
        keyboard?.hide()
    }
}
