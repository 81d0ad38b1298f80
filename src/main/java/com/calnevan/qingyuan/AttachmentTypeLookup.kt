package com.calnevan.qingyuan

// Maps a lazy list index to the content type of the attachment kind at that position.
internal class AttachmentTypeLookup(val contentType: Function1<Any?, Any?>, val items: List<AttachmentKind?>) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? {
    // An index outside items throws, and null entries are passed to contentType as they are.
    return contentType(items.get(index))
  }
}
