/*
 * Shows campus feedback as a snackbar. Feedback with an undoPost gets an action label and a long
 * duration, and tapping that action unhides the post.
 */
package com.calnevan.qingyuan

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult

suspend fun SnackbarHostState.showCampusFeedback(model: CampusModel, feedback: CampusFeedback) {
    when (
        showSnackbar(
            message = feedback.text,
            actionLabel = "\u64a4\u9500".takeIf { feedback.undoPost != null },
            withDismissAction = false,
            duration = if (feedback.undoPost != null) SnackbarDuration.Long else SnackbarDuration.Short
        )
    ) {
        SnackbarResult.ActionPerformed -> feedback.undoPost?.let(model::unhide)
        // A dismissal, including a timeout, leaves the post hidden.
        SnackbarResult.Dismissed -> Unit
    }
}
