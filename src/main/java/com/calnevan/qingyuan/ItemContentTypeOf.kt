/*
 * Turns a list index into a content type by applying contentType to items[index].
 */
package com.calnevan.qingyuan

class ItemContentTypeOf(
    private val contentType: (CampusGroup) -> Any?,
    val items: List<CampusGroup>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
