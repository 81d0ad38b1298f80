package com.calnevan.qingyuan

// Maps a lazy list index to the key of the attachment kind at that position.
internal class AttachmentKeyLookup(val key: Function1<Any?, Any?>, val items: List<AttachmentKind?>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // An index outside items throws IndexOutOfBoundsException, and null entries reach key
    // unchanged.
    return key(items.get(index))
  }
}
