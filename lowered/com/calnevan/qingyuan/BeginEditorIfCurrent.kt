package com.calnevan.qingyuan

import androidx.compose.runtime.MutableState

fun beginEditorIfCurrent(
    model: CampusModel,
    current: String,
    screen: ScreenLocation,
    tab: MutableState<Tab>,
    stack: MutableState<List<String>>
) {
    // Start an editor only if none is open and this screen is the current one.
    if (model.editor == null && screen.isCurrentScreen(tab, stack)) {
        // The room name follows the ':' in the route; no suffix means no room.
        model.beginEditor(current.substringAfter(':', "").takeIf(String::isNotEmpty)?.let(Room::valueOf))
    }
}
