/*
 * When invoked, calls openChat with the id of the captured chat.
 */
package com.calnevan.qingyuan

private class OpenChatAction(
    private val openChat: (Long) -> Unit,
    private val chat: ChatSummary
) : Function0<Unit> {
    override fun invoke() {
        openChat(chat.id)
    }
}
