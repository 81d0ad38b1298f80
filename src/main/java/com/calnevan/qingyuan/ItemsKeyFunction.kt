/*
 * Maps a list index to key of that item, throwing when out of range.
 */
package com.calnevan.qingyuan

class ItemsKeyFunction<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
