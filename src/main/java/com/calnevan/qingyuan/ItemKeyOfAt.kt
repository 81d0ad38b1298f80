package com.calnevan.qingyuan

/**
 * Maps a list index to a key by running the key function on items[it].
 */
@Suppress("DEPRECATION")
class ItemKeyOfAt(private val key: (Any?) -> Any, val items: List<Any?>) :
    Function1<Int, Any> {
    @Suppress("DEPRECATION")
    override fun invoke(it: Int): Any {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        return key(items[it])
    }
}
