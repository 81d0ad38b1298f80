package com.calnevan.qingyuan

/**
 * Maps a list index to a key by running the key function on items[index].
 */
class ItemKeyOfAt(private val key: (Any?) -> Any, val items: List<Any?>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        return key(items[index])
    }
}
