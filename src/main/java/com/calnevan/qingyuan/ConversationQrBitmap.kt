/*
 * Encodes a text payload as a 512-by-512 QR code and renders it as an Android bitmap.
 */
package com.calnevan.qingyuan

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.journeyapps.barcodescanner.BarcodeEncoder

fun createConversationQrBitmap(payload: String): Bitmap {
    // The UTF-8 hint keeps non-ASCII text intact; empty or oversized payloads make ZXing throw
    // rather than return a matrix.
    val bitMatrix = QRCodeWriter().encode(
        payload,
        BarcodeFormat.QR_CODE,
        512,
        512,
        mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"),
    )
    return BarcodeEncoder().createBitmap(bitMatrix)
}
