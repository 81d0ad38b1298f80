/*
 * Backs a mutable set over a HashMapStore by sending each query and change straight to the map, so
 * clearing or removing through the view changes the map itself. Adding is refused for both kinds.
 */
package unnamed

/** Set view over a [HashMapStore]: kind 0 exposes the entries, any other kind the keys. */
class MapView(val map: HashMapStore, val kind: Byte) : BaseView() {
    override val size: Int get() = when(kind.toInt()) {
        0 -> map.size
        else -> map.size
    }
    override fun add(elem: Any?): Boolean = when(kind.toInt()) {
        0 -> throw UnsupportedOperationException()
        else -> throw UnsupportedOperationException()
    }
    override fun clear() = when(kind.toInt()) {
        0 -> map.clear()
        else -> map.clear()
    }
    override fun contains(elem: Any?) = when(kind.toInt()) {
        // map.get returns null both for a missing key and for a key mapped to null, so the
        // containsKey check lets a null-valued entry still match.
        0 -> elem is Map.Entry<*, *> && (map.get(elem.key)?.let { it == elem.value } ?: (elem.value == null && map.containsKey(elem.key)))
        else -> map.containsKey(elem)
    }
    override fun iterator(): MutableIterator<Any?> = when(kind.toInt()) {
        0 -> EntryIterator(map)
        else -> KeyIterator(map, Array<NodeCursor>(8) { KeyNodeCursor(1) })
    }
    override fun remove(elem: Any?) = when(kind.toInt()) {
        0 -> elem is Map.Entry<*, *> && map.remove(elem.key, elem.value)
        else -> map.containsKey(elem) && run { map.remove(elem); true }
    }
}
