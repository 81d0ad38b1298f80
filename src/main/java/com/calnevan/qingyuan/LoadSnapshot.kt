/*
 * Takes a store snapshot and prunes photos against it before returning that same snapshot.
 */
package com.calnevan.qingyuan

internal suspend fun loadSnapshot(model: CampusModel): CampusData {
    val snapshot = model.store.snapshot()
    model.photos.prune(snapshot)
    return snapshot
}
