package com.calnevan.qingyuan

// Default content type of the chat-directory rows: null for every item.
object ConversationDirectoryNullItemLambda : (Any?) -> Nothing?
{
  /**
   * Every item maps to null, so no row is told apart by content type.
   */
  override fun invoke(item: Any?) = null
}
