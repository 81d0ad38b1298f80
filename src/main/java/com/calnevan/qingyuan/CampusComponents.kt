/*
 * Shared Compose building blocks for the campus screens: glyph icons, top bars, room tags,
 * avatars, empty states, post cards and photo grids, plus a relative time formatter and clipboard
 * and string helpers. Every icon in these composables is drawn by CampusIcon, which scales a
 * Glyph's lazily parsed 24x24 path to the requested size. Room colours come from roomStyle, which
 * reads LocalCampusDark and feeds both RoomTag and the Avatar fallback. Post photos pass from
 * PostCard to FeedPhotos, or from a caller to PhotoGallery, and then to CampusPhoto, which shows
 * either a bundled drawable or a bitmap decoded off the main thread.
 */
package com.calnevan.qingyuan

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.widget.Toast
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.calnevan.qingyuan.ui.theme.LocalCampusDark
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun CampusIcon(icon: Glyph, tint: Color = MaterialTheme.colorScheme.onSurface, size: Dp = 22.dp, filled: Boolean = false) {
    // Modifier.size gives a square canvas, so sx and sy are equal and the glyph keeps its
    // proportions.
    Canvas(Modifier.size(size)) {
        // Glyph paths are defined on a 24x24 grid.
        val sx = this.size.width / 24f
        val sy = this.size.height / 24f
        // Scaling about the origin maps grid point (24, 24) to the canvas's bottom-right corner.
        // The 1.8 stroke width below is in grid units and scales too: at 22dp it becomes 1.8 * 22
        // / 24 = 1.65dp.
        withTransform({ scale(sx, sy, Offset.Zero) }) {
            // The fill is painted first and the stroke on top, so filled glyphs keep the same
            // rounded outline as unfilled ones.
            if (filled) drawPath(icon.path, tint, style = Fill)
            drawPath(icon.path, tint, style = Stroke(1.8f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        }
    }
}

@Composable
fun IconAction(icon: Glyph, label: String, onClick: () -> Unit, modifier: Modifier = Modifier, tint: Color = MaterialTheme.colorScheme.onSurface, enabled: Boolean = true) {
    // Disabled buttons keep the caller's tint at 45% alpha instead of switching to a theme colour.
    // The glyph stands over its label, kept to one line.
    val color = if (enabled) tint else tint.copy(alpha = 0.45f)
    // The arguments are positional: onClick, modifier, enabled, shape and colour. The label is
    // also set as contentDescription on the whole surface, so accessibility reads one node rather
    // than the icon and text separately.
    Surface(onClick, modifier.semantics { contentDescription = label }, enabled, RoundedCornerShape(10.dp), Color.Transparent) {
        Column(Modifier.padding(4.dp), Arrangement.Center, Alignment.CenterHorizontally) {
            CampusIcon(icon, color, 18.dp)
            Text(label, Modifier.widthIn(max = 72.dp), color, maxLines = 1, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.labelSmall)
        }
    }
}

@Composable
fun PageBar(title: String, onBack: () -> Unit, trailing: @Composable () -> Unit = {}) {
    // The title takes all the space left by weight(1f), which pushes whatever trailing() draws to
    // the end edge.
    Row(
        Modifier.fillMaxWidth().heightIn(min = 60.dp).padding(start = 6.dp, end = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back action is always shown here. Use CenteredBar when the back action has to be
        // optional.
        IconAction(Glyph.BACK, "返回", onBack)
        Text(
            title,
            Modifier.weight(1f).padding(horizontal = 4.dp),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleLarge,
        )
        trailing()
    }
}

@Composable
fun CenteredBar(
    title: String,
    back: (() -> Unit)? = null,
    end: @Composable () -> Unit = {},
) {
    Surface(color = MaterialTheme.colorScheme.surface) {
        // A Box lets the title be centred on the full width while the back button and end slot
        // overlay its edges.
        Box(Modifier.fillMaxWidth().heightIn(min = 53.dp).padding(horizontal = 6.dp)) {
            // The 59dp horizontal padding is applied to both sides so the title stays centred
            // whether or not a back button is present. It also keeps the ellipsized text from
            // running under the side controls.
            Text(
                title,
                Modifier.align(Alignment.Center).padding(horizontal = 59.dp, vertical = 10.dp).semantics { heading() },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
            // With no back callback there is no left-side control, but the title padding is
            // unchanged.
            if (back != null) {
                Box(Modifier.align(Alignment.CenterStart)) { IconAction(Glyph.BACK, "返回", back) }
            }
            Box(Modifier.align(Alignment.CenterEnd)) { end() }
        }
    }
}

/**
 * Picks an icon and a background/foreground colour pair for each room, with separate light and
 * dark variants chosen from LocalCampusDark. The when has no else branch, so adding a Room entry
 * fails to compile until a style is added here.
 */
@Composable
fun roomStyle(room: Room): RoomStyle {
    val dark = LocalCampusDark.current
    return when (room) {
        Room.DAILY -> RoomStyle(Glyph.LEAF, Color(if (dark) 0xFF233B59 else 0xFFE7F1FF), Color(if (dark) 0xFFA6CDFF else 0xFF1965BD))
        Room.STUDY -> RoomStyle(Glyph.BOOK, Color(if (dark) 0xFF3B3455 else 0xFFF0EBFF), Color(if (dark) 0xFFD6C9FF else 0xFF6847B0))
        Room.LOST -> RoomStyle(Glyph.BAG, Color(if (dark) 0xFF493A26 else 0xFFF8EEDF), Color(if (dark) 0xFFECC48A else 0xFF825324))
        Room.CLUB -> RoomStyle(Glyph.CAMERA, Color(if (dark) 0xFF492E39 else 0xFFFFEAF0), Color(if (dark) 0xFFF5AEC1 else 0xFFAF3F65))
    }
}

@Composable
fun RoomTag(room: Room, quiet: Boolean = false) {
    val style = roomStyle(room)
    val text = room.label
    // In quiet mode the tag drops the room colours for neutral theme colours. PostCard uses this
    // so the tag does not compete with the post content.
    val background = if (quiet) MaterialTheme.colorScheme.surfaceVariant else style.background
    val foreground = if (quiet) MaterialTheme.colorScheme.onSurfaceVariant else style.foreground
    Text(
        text,
        Modifier.clip(RoundedCornerShape(6.dp)).background(background).padding(horizontal = 8.dp, vertical = 3.dp),
        color = foreground,
        maxLines = 1,
        style = MaterialTheme.typography.labelMedium,
    )
}

@Composable
fun Avatar(author: String, size: Dp = 38.dp) {
    // A fixed set of author names, plus MY_NICKNAME, map to bundled pictures, and several names
    // share the same drawable. Any other name falls through to null and gets the drawn initial
    // below.
    val avatarRes = when (author) {
        "阿墨" -> R.drawable.avatar_moon
        "柚子" -> R.drawable.avatar_plane
        MY_NICKNAME -> R.drawable.avatar_plane
        "山茶" -> R.drawable.avatar_bird
        "风吹过" -> R.drawable.avatar_bird
        "小满" -> R.drawable.avatar_camera
        "青苔" -> R.drawable.avatar_camera
        else -> null
    }
    if (avatarRes != null) {
        Image(
            painter = painterResource(avatarRes),
            contentDescription = null,
            modifier = Modifier.size(size).clip(CircleShape),
            contentScale = ContentScale.Crop,
        )
        // The early return keeps the picture and the fallback circle from both being composed.
        return
    }
    // Authors without a picture get a room-coloured initial, picked stably from the name.
    val room = Room.entries[(author.hashCode() and 0x7fffffff) % Room.entries.size]
    val style = roomStyle(room)
    Box(
        Modifier.size(size).clip(CircleShape).background(style.background),
        contentAlignment = Alignment.Center,
    ) {
        // take(1) gives an empty string for an empty author, which leaves a plain coloured circle.
        Text(
            author.take(1),
            color = style.foreground,
            style = if (size > 44.dp) MaterialTheme.typography.headlineSmall else MaterialTheme.typography.titleSmall,
        )
    }
}

@Composable
fun EmptyCampus(
    title: String,
    body: String? = null,
    icon: Glyph = Glyph.LEAF,
    action: String? = null,
    onAction: () -> Unit = {},
) {
    val colors = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 28.dp, vertical = 44.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Box(Modifier.size(82.dp), contentAlignment = Alignment.Center) {
            // Decorative backdrop: the big circle has radius 0.42 of the smaller side, about
            // 34.4dp in the 82dp box. Two faint dots sit near the top-right and bottom-left
            // corners, placed as fractions of the box so they follow its size.
            Canvas(Modifier.matchParentSize()) {
                drawCircle(colors.primaryContainer, radius = size.minDimension * 0.42f)
                drawCircle(
                    colors.primary.copy(alpha = 0.22f),
                    radius = size.minDimension * 0.052f,
                    center = Offset(size.width * 0.86f, size.height * 0.19f),
                )
                drawCircle(
                    colors.primary.copy(alpha = 0.15f),
                    radius = size.minDimension * 0.034f,
                    center = Offset(size.width * 0.13f, size.height * 0.74f),
                )
            }
            CampusIcon(icon, colors.primary, 34.dp)
        }
        Text(title, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
        if (body != null) {
            Text(
                body,
                color = colors.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The button is shown only when an action label is given. onAction defaults to a no-op, so
        // passing a label without a callback gives a button that does nothing.
        if (action != null) TextButton(onClick = onAction) { Text(action) }
    }
}

@Composable
fun PostCard(
    post: Post,
    comments: Int,
    onOpen: () -> Unit,
    onComments: () -> Unit,
    onLike: () -> Unit,
    onSave: () -> Unit,
    options: @Composable () -> Unit,
) {
    // The whole card opens the post. The like, save and comment actions below have their own
    // clickable, so taps on them go to their own callbacks instead.
    Surface(
        onClick = onOpen,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surface,
    ) {
        Column(
            Modifier.padding(start = 13.dp, top = 8.dp, end = 13.dp, bottom = 2.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The byline takes the remaining width, so the options slot always sits at the row's
            // end.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.weight(1f)) { PostByline(post) }
                options()
            }
            // Title and body are each cut to two lines with an ellipsis, which keeps feed cards
            // close to a uniform height.
            Text(
                post.title,
                Modifier.padding(top = 5.dp, bottom = 3.dp),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.titleMedium,
            )
            Text(
                post.body,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.bodySmall,
            )
            // The photo block is skipped for posts without photos, so FeedPhotos is only called
            // with at least one image.
            if (post.photos.isNotEmpty()) {
                FeedPhotos(post.photos, Modifier.padding(top = 9.dp))
            }
            Row(
                Modifier.fillMaxWidth().padding(top = 1.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                RoomTag(post.room, quiet = true)
                Spacer(Modifier.weight(1f))
                // The accessibility label names the action a tap will perform, switching with the
                // liked or saved state. The visible text is the count.
                PostAction(Glyph.HEART, if (post.liked) "取消点赞" else "点赞", post.likes.toString(), post.liked, onLike)
                PostAction(Glyph.BOOKMARK, if (post.saved) "取消收藏" else "收藏", post.saves.toString(), post.saved, onSave)
                // The comment count comes from the caller rather than from post, and this action
                // is never shown as selected.
                PostAction(Glyph.REPLY, "查看评论", comments.toString(), false, onComments)
            }
        }
    }
}

@Composable
fun PostByline(post: Post) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Avatar(post.author, size = 35.dp)
        Column(Modifier.weight(1f).padding(horizontal = 9.dp)) {
            Text(
                post.author,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                timeLabel(post.createdAt),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * A 48dp minimum size gives an accessible touch target even when only the icon is shown. A null
 * text leaves the icon alone, and selection is shown by switching the tint to the primary colour.
 */
@Composable
fun PostAction(
    icon: Glyph,
    label: String,
    text: String?,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    val tint = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant
    Row(
        Modifier
            .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
            .clip(RoundedCornerShape(8.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .semantics { contentDescription = label }
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // Selected actions draw a filled glyph, except DISLIKE, which stays outlined even when
        // selected.
        CampusIcon(icon, tint, 19.dp, filled = selected && icon != Glyph.DISLIKE)
        if (text != null) Text(text, color = tint, style = MaterialTheme.typography.labelMedium)
    }
}

@Composable
private fun FeedPhotos(photos: List<String>, modifier: Modifier) {
    // A single photo is shown as one fixed 123x94dp thumbnail instead of a grid cell.
    if (photos.size == 1) {
        CampusPhoto(
            photos.first(),
            "帖子缩略图",
            modifier.size(width = 123.dp, height = 94.dp).clip(RoundedCornerShape(8.dp)),
        )
        return
    }
    Column(
        modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(5.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Photos are laid out three per row. Labels count across rows: for example, row 1, column
        // 0 gives 1 * 3 + 0 + 1 = 4.
        photos.chunked(3).forEachIndexed { rowIndex, row ->
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(5.dp)) {
                row.forEachIndexed { columnIndex, image ->
                    CampusPhoto(
                        image,
                        "第 ${rowIndex * 3 + columnIndex + 1} 张缩略图",
                        Modifier.weight(1f).aspectRatio(1f).clip(RoundedCornerShape(8.dp)),
                    )
                }
                // Spacers fill the missing cells so a short last row keeps the same cell width.
                // For example, with four photos the second row holds one image and two spacers.
                repeat(3 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
fun PhotoGallery(
    photos: List<String>,
    modifier: Modifier = Modifier,
    onOpen: ((String) -> Unit)? = null,
) {
    // One image gets a wide 2.4:1 banner. More images use a two-column grid with 1.25:1 cells. An
    // empty list produces an empty column.
    if (photos.size == 1) {
        val image = photos.first()
        CampusPhoto(
            image,
            "帖子图片",
            modifier
                .fillMaxWidth()
                .aspectRatio(2.4f)
                .clip(RoundedCornerShape(11.dp))
                .then(
                    if (onOpen != null) Modifier.clickable { onOpen(image) } else Modifier,
                ),
        )
        return
    }
    Column(
        modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        photos.chunked(2).forEachIndexed { rowIndex, row ->
            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                row.forEachIndexed { columnIndex, image ->
                    CampusPhoto(
                        image,
                        "第 ${rowIndex * 2 + columnIndex + 1} 张图片",
                        Modifier
                            .weight(1f)
                            .aspectRatio(1.25f)
                            .clip(RoundedCornerShape(9.dp))
                            .then(
                                if (onOpen != null) Modifier.clickable { onOpen(image) } else Modifier,
                            ),
                    )
                }
                // An odd count leaves one image in the last row, and this spacer keeps it at half
                // width instead of stretching it across the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
fun CampusPhoto(
    image: String,
    label: String,
    modifier: Modifier,
    scale: ContentScale = ContentScale.Crop,
) {
    val colors = MaterialTheme.colorScheme
    // This name refers to a bundled drawable and is checked before anything is loaded through
    // loadPhotoBitmap.
    if (image == "campus_courtyard") {
        Image(
            painterResource(R.drawable.campus_courtyard),
            label,
            modifier.background(colors.surfaceVariant),
            contentScale = scale,
        )
        return
    }
    val context = LocalContext.current
    // Loading is restarted whenever image or context changes and runs on the IO dispatcher so
    // decoding stays off the main thread. The value stays null until loadPhotoBitmap returns, and a
    // null result keeps the placeholder.
    val bitmap by produceState<Bitmap?>(null, image, context) {
        value = withContext(Dispatchers.IO) { loadPhotoBitmap(image, context) }
    }
    // bitmap is a delegated property, so Kotlin cannot smart-cast it after the null check. That is
    // why the !! appears on the next line.
    if (bitmap != null) {
        Image(
            bitmap!!.asImageBitmap(),
            label,
            modifier.background(colors.surfaceVariant),
            contentScale = scale,
        )
    } else {
        // The placeholder uses the caller's modifier, so it takes the same size and clipping as
        // the image that will replace it.
        Box(modifier.background(colors.surfaceVariant), contentAlignment = Alignment.Center) {
            CampusIcon(Glyph.PHOTO, colors.onSurfaceVariant, 26.dp)
        }
    }
}

@Composable
fun PhotoPreview(image: String, onDismiss: () -> Unit) {
    // Tapping outside the dialog, pressing back and the close button all call the same onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
            Column {
                Row(Modifier.fillMaxWidth().padding(start = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text("照片预览", Modifier.weight(1f), fontWeight = FontWeight.SemiBold)
                    IconAction(Glyph.CLOSE, "关闭预览", onDismiss)
                }
                // Fit instead of the default Crop shows the whole photo inside the square, with
                // letterboxing on the surface colour.
                CampusPhoto(
                    image,
                    "预览照片",
                    Modifier.fillMaxWidth().aspectRatio(1f),
                    scale = ContentScale.Fit,
                )
            }
        }
    }
}

/**
 * Rounds down to whole minutes since the timestamp. Future timestamps are clamped to 0 and read as
 * 刚刚.
 */
fun timeLabel(timestamp: Long): String {
    val minutes = ((System.currentTimeMillis() - timestamp) / 60_000L).coerceAtLeast(0)
    return when {
        minutes == 0L -> "刚刚"
        // Example: 59 seconds gives 0 minutes, which is 刚刚. 45 minutes gives 45分钟前. 90 minutes
        // gives 90 / 60 = 1, so 1小时前. 1439 minutes gives 23小时前.
        minutes < 60 -> "${minutes}分钟前"
        minutes < 24 * 60 -> "${minutes / 60}小时前"
        else -> SimpleDateFormat("M月d日", Locale.SIMPLIFIED_CHINESE).format(Date(timestamp))
    }
}

/**
 * Placeholder marks on the 24 x 24 grid that CampusIcon draws: one plain shape each, that depicts
 * nothing; glyphs that stand side by side differ in shape.
 */
enum class Glyph(private val data: String) {
    BACK("M15 5L8 12L15 19"),
    BAG("M12 4L20 10L17 20H7L4 10Z"),
    BELL("M8 5H16L20 19H4Z"),
    BOOK("M12 4A8 8 0 1 0 12 20A8 8 0 1 0 12 4Z"),
    BOOKMARK("M5 19V5A14 14 0 0 1 19 19Z"),
    CAMERA("M8 4H16L20 12L16 20H8L4 12Z"),
    CLOSE("M6 6L18 18M18 6L6 18"),
    COMMENT("M9 5H21L15 19H3Z"),
    DISLIKE("M3 9H21V15H3Z"),
    DRAFT("M5 4V20H19Z"),
    GROUP("M12 3A9 9 0 1 0 12 21A9 9 0 1 0 12 3ZM12 8A4 4 0 1 0 12 16A4 4 0 1 0 12 8Z"),
    HEART("M4 5H20L12 20Z"),
    LEAF("M12 3L21 12L12 21L3 12Z"),
    MESSAGE("M12 4L20 19H4Z"),
    NEXT("M9 5L16 12L9 19"),
    PHOTO("M3 12A9 5.5 0 1 0 21 12A9 5.5 0 1 0 3 12Z"),
    PLUS("M12 5V19M5 12H19"),
    POST("M9 3H15V21H9Z"),
    REPLY("M4 16A8 8 0 0 1 20 16Z"),
    SCAN("M9 3H15L21 9V15L15 21H9L3 15V9Z"),
    SEARCH("M6 4L20 12L6 20Z"),
    THEME("M18 4V20L4 12Z"),
    WALL("M5 5H19V19H5Z");

    /**
     * Each entry's path is parsed once, on first access, and the same Path object is then reused
     * for every draw of that glyph.
     */
    val path: Path by lazy { PathParser().parsePathString(data).toPath() }
}

/**
 * One value per room from roomStyle: the room's glyph plus the colour pair used for tags and
 * avatar circles.
 */
data class RoomStyle(val icon: Glyph, val background: Color, val foreground: Color)

object Elevation {
    val low = 1.dp
}

/**
 * Puts text on the clipboard under label and confirms with a short 已复制 toast.
 */
fun copyCampusText(context: Context, label: String, text: String) {
    // getSystemService can return null, in which case the safe call skips the copy but the toast
    // below is still shown.
    context.getSystemService(ClipboardManager::class.java)
        ?.setPrimaryClip(ClipData.newPlainText(label, text))
    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show()
}

/**
 * Cuts the string to at most n characters; shorter strings come back unchanged.
 */
fun String.limitTo(n: Int): String = if (length <= n) this else take(n)
