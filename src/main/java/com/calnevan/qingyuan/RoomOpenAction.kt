/*
 * No-argument callback passing the whole captured Room, not an id, to onOpen.
 */
package com.calnevan.qingyuan

internal class RoomOpenAction(
    private val onOpen: (Room) -> Unit,
    private val room: Room,
) : () -> Unit {
    override fun invoke() {
        onOpen(room)
    }
}
