package com.calnevan.qingyuan

// Content type factory for the chat rows of the conversation directory.
class ConversationDirectoryItemContentType(
  private val contentType: (Any) -> Any?,
  private val items: List<Any>,
) : (Int) -> Any?
{
  /**
   * A null from contentType is passed through as is; index must lie within items.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
