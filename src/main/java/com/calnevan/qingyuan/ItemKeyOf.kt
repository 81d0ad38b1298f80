/*
 * Turns a list index into a key by applying key to items[index].
 */
package com.calnevan.qingyuan

class ItemKeyOf(private val key: (CampusGroup) -> Any, val items: List<CampusGroup>) :
    Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
