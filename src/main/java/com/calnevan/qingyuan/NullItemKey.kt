package com.calnevan.qingyuan

/**
 * Gives every item a null key, whatever the argument.
 * Maps every item to null, whatever its type.
 */
@Suppress("DEPRECATION")
object NullItemKey : Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? = null
}
