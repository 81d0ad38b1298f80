/*
 * Turns a per-item content-type function into an index-based lookup over the given list.
 */
package com.calnevan.qingyuan

private class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
