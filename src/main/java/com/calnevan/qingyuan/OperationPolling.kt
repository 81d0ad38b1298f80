/*
 * Calls checkOperations and then waits 45 seconds, repeating until the calling coroutine is
 * cancelled.
 */
package com.calnevan.qingyuan

import kotlinx.coroutines.delay

suspend fun pollOperations(model: CampusModel) {
    while (true) {
        model.checkOperations()
        delay(45000)
    }
}
