package com.calnevan.qingyuan

/**
 * Gives every item a null content type, so all items share one type.
 */
private object NullContentType : (Any) -> Nothing? {
    /**
     * Always returns null, whatever the argument.
     */
    override fun invoke(item: Any): Nothing? = null
}
