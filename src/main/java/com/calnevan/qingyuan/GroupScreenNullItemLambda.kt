package com.calnevan.qingyuan

// Default content type of the group picker rows: null for every item.
object GroupScreenNullItemLambda : (Any?) -> Nothing?
{
  override fun invoke(p1: Any?) = null
}
