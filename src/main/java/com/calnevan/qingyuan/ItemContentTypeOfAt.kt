package com.calnevan.qingyuan

/**
 * Maps a list index to a content type by running contentType on items[index]. The result may be null.
 */
class ItemContentTypeOfAt(
    private val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        return contentType(items[index])
    }
}
