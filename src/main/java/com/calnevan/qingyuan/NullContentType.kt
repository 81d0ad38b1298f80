package com.calnevan.qingyuan

/**
 * Gives every item a null content type, so all items share one type.
 * Gives every item the same null content type.
 */
private object NullContentType : (Any) -> Nothing? {
    /**
     * Always returns null, whatever the argument, including null.
     */
    override fun invoke(item: Any): Nothing? = null
}
