package com.calnevan.qingyuan

// Opens the chat of a tapped inbox row.
internal class InboxOpenChatAction(
  private val openChat: (Long) -> Unit,
  private val chat: ChatSummary,
) : () -> Unit
{
  // Uses the chat captured when the action was built; the row builds a new action when chat
  // changes.
  override fun invoke() = openChat(chat.id)
}
