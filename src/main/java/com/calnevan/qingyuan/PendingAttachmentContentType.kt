/*
 * Maps a list index to the content type of the item string at that index.
 */
package com.calnevan.qingyuan

private class PendingAttachmentContentType(
  private val contentType: (String) -> Any?,
  private val items: List<String>,
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
