package com.calnevan.qingyuan

// Key factory for the inbox chat rows: maps a row index to the key of its item.
class InboxScreenItemKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : (Int) -> Any?
{
  /**
   * Unlike the other key factories, null items are allowed and reach key as null.
   */
  override fun invoke(index: Int) = key.invoke(items[index])
}
