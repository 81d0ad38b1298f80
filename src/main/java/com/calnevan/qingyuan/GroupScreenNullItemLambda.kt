package com.calnevan.qingyuan

// Default content type of the group picker rows: null for every item.
object GroupScreenNullItemLambda : (Any?) -> Nothing?
{
  override fun invoke(item: Any?) = null
}
