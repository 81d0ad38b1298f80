/*
 * A key function that ignores its argument and always returns null.
 */
package com.calnevan.qingyuan

private object NoItemKey : (Any) -> Any? {
  override fun invoke(value: Any): Any? = null
}
