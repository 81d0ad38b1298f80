package com.calnevan.qingyuan

/**
 * Gives every item the same null content type.
 */
@Suppress("DEPRECATION")
object NullContentType : Function1<Any?, Nothing?> {
    /**
     * Always returns null, whatever the argument, including null.
     */
    override fun invoke(it: Any?): Nothing? = null
}
