/*
 * Maps a list index to contentType of that item, throwing when out of range.
 */
package com.calnevan.qingyuan

class ItemsContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
