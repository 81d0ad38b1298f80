package com.calnevan.qingyuan

// Key factory for the contact rows of the group picker: maps a row index to the key of its item.
class GroupScreenItemKey(
  private val key: (Any) -> Any,
  private val items: List<Any>
) : (Int) -> Any {
  /**
   * The key lambda receives the item, not the index; an index outside items throws
   * IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any = key.invoke(items[index])
}
