package com.calnevan.qingyuan

/**
 * Gives every item a null key, whatever the argument.
 */
@Suppress("DEPRECATION")
object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
