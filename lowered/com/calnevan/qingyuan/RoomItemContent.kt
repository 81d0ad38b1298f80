/*
 * Draws one lazy-list row as a titled card, with the row's rooms laid out side by side as
 * clickable tiles. The title and rooms come from items at the given index. For each room the code
 * gets a style from roomStyle and the posts from data.feed, adds up the reply counts from
 * data.replies, and passes all of these to RoomCardBody. Clicking a tile sends its room to onOpen.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun LazyItemScope.RoomItemContent(
    items: List<Pair<String, List<Room>>>,
    index: Int,
    colors: ColorScheme,
    data: CampusData,
    onOpen: (Room) -> Unit
) {
    // The index must be valid for items, or this lookup throws IndexOutOfBoundsException.
    val (title, rooms) = items[index]

    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = colors.surface
    ) {
        Column(
            modifier = Modifier.padding(13.dp),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.padding(bottom = 3.dp)
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                rooms.forEach { room ->
                    val style = roomStyle(room)
                    // The posts are fetched once and used for both the reply total and the card
                    // body. A post with no entry in replies counts as zero, so posts with 2
                    // replies and no entry give a chatCount of 2.
                    val posts = data.feed(room)
                    // Total number of replies across every post in this room
                    val chatCount = posts.sumOf { data.replies[it.id].orEmpty().size }
                    // Each tile has weight 1f, so the tiles share the row's width equally. The
                    // click lambda is remembered with onOpen and room as keys, so it stays the
                    // same across recompositions until either key changes.
                    Surface(
                        onClick = remember(onOpen, room) { { onOpen(room) } },
                        modifier = Modifier.weight(1f),
                        enabled = true,
                        shape = RoundedCornerShape(10.dp),
                        color = colors.surfaceVariant
                    ) {
                        RoomCardBody(style, room, posts, chatCount, colors)
                    }
                }
            }
        }
    }
}
