package com.calnevan.qingyuan

/**
 * Maps a list index to a content type by running contentType on items[it]. The result may be null.
 */
@Suppress("DEPRECATION")
class ItemContentTypeOfAt(
    private val contentType: (Any?) -> Any?,
    val items: List<Any?>
) : Function1<Int, Any?> {
    @Suppress("DEPRECATION")
    override fun invoke(it: Int): Any? {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        return contentType(items[it])
    }
}
