/*
 * Waits for a running job to finish, then has the model check operations, passing true and the
 * finish callback.
 */
package com.calnevan.qingyuan

import kotlinx.coroutines.Job

internal suspend fun checkOperationsAfter(model: CampusModel, running: Job, onFinished: () -> Unit) {
    running.join()
    model.checkOperations(true, onFinished)
}
