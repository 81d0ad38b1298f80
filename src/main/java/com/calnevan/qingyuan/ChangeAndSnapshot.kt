/*
 * Runs the caller's action, then pairs its result with a store snapshot taken afterwards.
 */
package com.calnevan.qingyuan

internal suspend fun <T> changeAndSnapshot(
    model: CampusModel,
    action: () -> T
): Pair<T, CampusData> {
    val result = action()
    return result to model.store.snapshot()
}
