package com.calnevan.qingyuan

/**
 * Same as ItemContentTypeOfAt, but typed to CampusGroup. A null result is allowed.
 */
@Suppress("DEPRECATION")
class ItemContentTypeOf(
    private val contentType: (CampusGroup) -> Any?,
    val items: List<CampusGroup>
) : Function1<Int, Any?> {
    @Suppress("DEPRECATION")
    override fun invoke(it: Int): Any? {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        return contentType(items[it])
    }
}
