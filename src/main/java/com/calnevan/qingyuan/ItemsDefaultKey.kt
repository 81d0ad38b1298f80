package com.calnevan.qingyuan

/**
 * Key function that returns null for every item, whatever its value.
 */
object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
