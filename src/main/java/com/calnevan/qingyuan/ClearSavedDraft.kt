/*
 * Clears the stored draft by saving null, then returns the store's snapshot taken after that save.
 */
package com.calnevan.qingyuan

fun CampusModel.clearSavedDraft():CampusData{store.saveDraft(null);return store.snapshot()}
