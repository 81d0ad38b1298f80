package com.calnevan.qingyuan

// Content type factory for the inbox chat rows.
class InboxScreenItemContentType(val contentType: (Any?) -> Any?, val items: List<Any?>) :
  Function1<Int, Any?> {
  /**
   * index must lie within items, or IndexOutOfBoundsException is thrown.
   */
  override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
