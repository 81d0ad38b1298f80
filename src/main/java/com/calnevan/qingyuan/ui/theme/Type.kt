/*
 * Builds the app's Material 3 type scale through one helper. Every style uses the default font
 * family, and any style not listed keeps the Typography default.
 */
package com.calnevan.qingyuan.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * Line heights run about 1.3 to 1.65 times the font size, for example 32/42 for headlineLarge and
 * 14/23 for bodyMedium. Headlines and titleLarge use SemiBold, the other titles and labels use
 * Medium, and body styles use Normal.
 */
internal val Typography = Typography(
    headlineLarge = type(32, 42, FontWeight.SemiBold),
    headlineMedium = type(26, 36, FontWeight.SemiBold),
    titleLarge = type(21, 30, FontWeight.SemiBold),
    titleMedium = type(17, 25, FontWeight.Medium),
    titleSmall = type(14, 21, FontWeight.Medium),
    bodyLarge = type(16, 25),
    bodyMedium = type(14, 23),
    bodySmall = type(12, 18),
    labelLarge = type(14, 20, FontWeight.Medium),
    labelMedium = type(12, 18, FontWeight.Medium),
    labelSmall = type(11, 16, FontWeight.Medium),
)

/**
 * For example, type(16, 25) gives 16sp text on 25sp lines in the default family, with weight
 * FontWeight.Normal.
 */
private fun type(size: Int, height: Int, weight: FontWeight = FontWeight.Normal): TextStyle = TextStyle(
    fontFamily = FontFamily.Default,
    fontSize = size.sp,
    lineHeight = height.sp,
    fontWeight = weight,
)
