/*
 * A key function that ignores its argument and always returns null.
 */
package com.calnevan.qingyuan

object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
