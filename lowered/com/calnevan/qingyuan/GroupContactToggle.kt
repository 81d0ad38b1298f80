package com.calnevan.qingyuan

import androidx.compose.runtime.s

// Adds the contact to the group selection when checked and removes it when unchecked.
internal class GroupContactToggle(
  private val contact: String,
  private val selectionState: s<List<String>>,
) : (Boolean) -> Unit
{
  override fun invoke(isChecked: Boolean) {
    // Each branch stores a new list; checking twice adds a duplicate, and minus drops only the
    // first equal entry.
    if (isChecked) {
      `GroupScreen$lambda$94`(selectionState, `GroupScreen$lambda$93`(selectionState) + contact)
    } else {
      `GroupScreen$lambda$94`(selectionState, `GroupScreen$lambda$93`(selectionState) - contact)
    }
  }
}
