package com.calnevan.qingyuan

/**
 * Same as ItemKeyOfAt, but typed to CampusGroup so no cast is needed.
 */
@Suppress("DEPRECATION")
class ItemKeyOf(private val key: (CampusGroup) -> Any, val items: List<CampusGroup>) :
    Function1<Int, Any> {
    @Suppress("DEPRECATION")
    override fun invoke(it: Int): Any {
        // An index outside 0 until items.size throws IndexOutOfBoundsException.
        return key(items[it])
    }
}
