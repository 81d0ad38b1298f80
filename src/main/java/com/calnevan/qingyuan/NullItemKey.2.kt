package com.calnevan.qingyuan

/**
 * Maps every item to null, whatever its type.
 */
private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
