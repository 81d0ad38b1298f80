/*
 * Wraps a Value so that equality and hashing follow that value.
 */
package unnamed

class KeyWrapper(val key: Value) : Wrapper {
    override fun equals(other: Any?) = other is KeyWrapper && key == other.key
    override fun hashCode() = key.hashCode() * 31
}
