package com.calnevan.qingyuan.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Styles not listed keep the Material defaults. Sizes and line heights are both in sp, so they
 * scale with the user's font size.
 */
internal val Typography = Typography(
    headlineLarge = type(32, 42, FontWeight.a()),
    headlineMedium = type(26, 36, FontWeight.a()),
    titleLarge = type(21, 30, FontWeight.a()),
    titleMedium = type(17, 25, FontWeight.d()),
    titleSmall = type(14, 21, FontWeight.d()),
    bodyLarge = type(16, 25),
    bodyMedium = type(14, 23),
    bodySmall = type(12, 18),
    labelLarge = type(14, 20, FontWeight.d()),
    labelMedium = type(12, 18, FontWeight.b()),
    labelSmall = type(11, 16, FontWeight.b()),
)

/**
 * For example, type(16, 25) gives 16sp text on 25sp lines in the default family, with weight
 * FontWeight.c().
 */
private fun type(size: Int, height: Int, weight: FontWeight = FontWeight.c()): TextStyle = TextStyle(
    fontFamily = FontFamily.Default,
    fontSize = size.sp,
    lineHeight = height.sp,
    fontWeight = weight,
)
