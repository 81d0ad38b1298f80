/*
 * Fetches the campus operations from the online service and returns them unchanged.
 */
package com.calnevan.qingyuan

internal suspend fun fetchOperations(): CampusOperations =
    CampusOnline.operations()
