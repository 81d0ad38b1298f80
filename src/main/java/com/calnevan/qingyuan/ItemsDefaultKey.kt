/*
 * Key function that ignores its argument and always returns null.
 */
package com.calnevan.qingyuan

object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
