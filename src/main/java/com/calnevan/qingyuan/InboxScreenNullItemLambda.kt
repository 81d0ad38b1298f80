package com.calnevan.qingyuan

// Default content type of the inbox rows: null for every item.
object InboxScreenNullItemLambda : (Any?) -> Nothing?
{
  /**
   * Every item maps to null, so no row is told apart by content type.
   */
  override fun invoke(item: Any?) = null
}
