package com.calnevan.qingyuan

// Marks the tapped notice as read, then opens it.
internal class NoticeCategoryOpenAction(
  private val model: CampusModel,
  private val notice: Notice,
  private val openNotice: (Long) -> Unit,
) : () -> Unit
{
  override fun invoke()
  {
    // If markRead throws, openNotice is not called; both receive the same notice.id.
    model.markRead(notice.id)
    openNotice.invoke(notice.id)
  }
}
