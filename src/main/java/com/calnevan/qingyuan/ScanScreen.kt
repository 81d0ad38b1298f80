/*
 * Lets the user scan a QR code, either with the camera through the ZXing embedded scanner or by
 * decoding an image picked from the gallery on the IO dispatcher. Both paths store the decoded
 * text in `result`. A non-null `result` shows a dialog that sorts the text into a campus contact,
 * an existing group chat, a joinable campus group, an https link or plain text. The dialog's
 * confirm button then runs the matching action on `model`, `openChat`, the URI handler or the
 * clipboard.
 */
package com.calnevan.qingyuan

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.unit.dp
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

@Composable
fun ScanScreen(chats: List<ChatSummary>, model: CampusModel, back: () -> Unit, openChat: (Long) -> Unit) {
    val colors = MaterialTheme.colorScheme
    val context = LocalContext.current
    val uriHandler = LocalUriHandler.current
    val scope = rememberCoroutineScope()
    // Saved across recreation, so a pending scan result survives rotation. A non-null value shows
    // the dialog, and every dialog path sets it back to null.
    var result by rememberSaveable { mutableStateOf<String?>(null) }
    // Saveable so the camera opens automatically only on first entry and not again after the
    // screen is recreated.
    var opened by rememberSaveable { mutableStateOf(false) }
    var reading by remember { mutableStateOf(false) }
    // `contents` is null when the user cancels the scanner, so no dialog appears.
    val scanner = rememberLauncherForActivityResult(ScanContract()) { scanResult -> result = scanResult.contents }
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        uri?.let {
            scope.launch {
                reading = true
                // `runCatching` turns any failure into null, including an unreadable image or
                // ZXing finding no code, so both cases show the same "no QR found" feedback.
                val qr = withContext(Dispatchers.IO) { runCatching { decodeQr(context, it) }.getOrNull() }
                reading = false
                if (qr == null) model.showFeedback("图片中没有识别到二维码") else result = qr
            }
        }
    }
    // `launch` can throw if no activity can handle the scan intent. That failure becomes a hint to
    // use the gallery instead.
    fun launchScanner() = runCatching {
        scanner.launch(ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE).setOrientationLocked(false).setBeepEnabled(false).setPrompt("将二维码放入取景框"))
    }.getOrElse { model.showFeedback("无法启动相机，可从相册识别") }
    // 首次进入时自动打开一次相机
    LaunchedEffect(Unit) {
        if (!opened) {
            opened = true
            launchScanner()
        }
    }
    Column(Modifier.fillMaxSize().background(colors.background)) {
        CenteredBar("扫一扫", back)
        if (reading) {
            Box(Modifier.fillMaxSize().padding(20.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        } else {
            // The spinner replaces these buttons while `reading` is true, so a second gallery pick
            // cannot start during a decode.
            EmptyCampus("识别二维码", icon = Glyph.SCAN, action = "打开相机", onAction = ::launchScanner)
            TextButton(
                { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) },
                Modifier.align(Alignment.CenterHorizontally),
            ) { Text("从相册识别") }
        }
    }
    // The dialog below is composed only while a result is pending.
    val raw = result ?: return
    val scanned = Uri.parse(raw)
    val segments = scanned.pathSegments
    val identity = segments.firstOrNull().orEmpty()
    val contact = if (scanned.scheme == "qingyuan" && scanned.host == "contact" && identity in campusContacts) identity else null
    // An existing chat whose title matches is preferred over joining, because the `when` blocks
    // below check `existingGroup` before `groupToJoin`.
    val existingGroup = if (scanned.scheme == "qingyuan" && scanned.host == "group") chats.firstOrNull { it.group && it.title == identity } else null
    val groupToJoin = if (scanned.scheme == "qingyuan" && scanned.host == "group") campusGroups.firstOrNull { it.name == identity } else null
    // Only https counts as a link. Other schemes, http included, fall through to copying.
    val webLink = scanned.scheme.equals("https", ignoreCase = true) && !scanned.host.isNullOrBlank()
    // Keeps the same priority order as the confirm action at 108, so the label always names the
    // action that runs.
    val primaryLabel = when {
        contact != null -> "添加好友"
        existingGroup != null -> "打开群聊"
        groupToJoin != null -> "加入群聊"
        webLink -> "打开链接"
        else -> "复制"
    }
    AlertDialog(
        onDismissRequest = { result = null },
        confirmButton = {
            TextButton({
                // Cleared first so the dialog closes whichever branch runs.
                result = null
                when {
                    contact != null -> model.openDirectChat(contact, openChat)
                    existingGroup != null -> openChat(existingGroup.id)
                    groupToJoin != null -> model.joinGroup(groupToJoin, openChat)
                    webLink -> runCatching { uriHandler.openUri(raw) }.onFailure { model.showFeedback("无法打开链接") }
                    else -> copyCampusText(context, "二维码内容", raw)
                }
            }) { Text(primaryLabel) }
        },
        dismissButton = { TextButton({ result = null }) { Text("取消") } },
        title = { Text("扫描结果") },
        text = {
            SelectionContainer {
                // Campus codes show just their identity, and anything else shows the full raw
                // text.
                Text(if (contact == null && existingGroup == null && groupToJoin == null) raw else identity)
            }
        },
    )
}

private fun decodeQr(context: Context, uri: Uri): String? {
    val resolver = context.contentResolver
    // 先只读取尺寸，避免直接把大相册图原图加载进内存；再按 QR 识别真正需要的采样率解码。
    val sizeOptions = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, sizeOptions) }
    val maxDimension = 2048
    var sample = 1
    // For a 4000x3000 image: 4000/1 > 2048 gives sample 2, then 4000/2 = 2000 stops the loop. If
    // the bounds pass fails, the dimensions are not positive and the sample stays 1.
    while (max(sizeOptions.outWidth, sizeOptions.outHeight) / sample > maxDimension) sample = sample shl 1
    val options = BitmapFactory.Options().apply { inSampleSize = sample }
    // Returns null if the stream cannot be opened or the bytes do not decode as an image.
    val bitmap = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) } ?: return null
    return try {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // TRY_HARDER trades speed for accuracy on photos. When no code is found, `decode` throws
        // rather than returning null, and the caller's `runCatching` handles that.
        QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.TRY_HARDER to true)).text
    } finally {
        // Runs even when decoding throws, so the bitmap memory is freed on every path.
        bitmap.recycle()
    }
}
