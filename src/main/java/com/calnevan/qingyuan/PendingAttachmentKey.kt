/*
 * Turns a list index into the caller's key for the item at that index.
 */
package com.calnevan.qingyuan

internal class PendingAttachmentKey(
  private val key: (String) -> Any,
  private val items: List<String>,
) : (Int) -> Any {
  override fun invoke(index: Int): Any = key(items[index])
}
