package com.calnevan.qingyuan

// Content type factory for the contact rows of the group picker.
class GroupScreenItemContentType(
  private val contentType: (Any) -> Any?,
  private val items: List<Any>
) : (Int) -> Any? {
  /**
   * A null from contentType is passed through; index must lie within items.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
