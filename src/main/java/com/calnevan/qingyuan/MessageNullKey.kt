/*
 * Gives null as the result for any item it receives.
 */
package com.calnevan.qingyuan

internal object MessageNullKey : Function1<Any?, Any?> {
  override fun invoke(item: Any?): Any? {
    return null
  }
}
