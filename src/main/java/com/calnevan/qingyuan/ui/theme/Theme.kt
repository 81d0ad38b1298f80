/*
 * Sets up the app's Compose theme. QingYuanTheme picks the dark or light color scheme from one
 * flag and applies the shared Typography. It also publishes the same flag through LocalCampusDark,
 * so content can read it without inspecting the colors. Dark mode stays off unless the caller
 * passes true; no system setting is read here.
 */
package com.calnevan.qingyuan.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * A static local that defaults to false, so content outside QingYuanTheme reads light mode.
 * Changing the provided value recomposes the whole provided subtree, not only the composables that
 * read it.
 */
internal val LocalCampusDark = staticCompositionLocalOf { false }

@Composable
fun QingYuanTheme(darkTheme: Boolean = false, content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalCampusDark provides darkTheme) {
        MaterialTheme(
            colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
            typography = Typography,
            content = content
        )
    }
}

/**
 * Only the listed roles are set; every other role keeps the darkColorScheme default.
 */
private val DarkColorScheme = darkColorScheme(
    primary = Color(0xFF8DBBFF),
    onPrimary = Color(0xFF09234D),
    primaryContainer = Color(0xFF223C63),
    onPrimaryContainer = Color(0xFFDAE8FF),
    background = Color(0xFF14181F),
    onBackground = Color(0xFFE8EDF6),
    surface = Color(0xFF1D242E),
    onSurface = Color(0xFFE8EDF6),
    onSurfaceVariant = Color(0xFFA6B2C4),
    outline = Color(0xFF8392A8),
    outlineVariant = Color(0xFF333E50),
    surfaceContainer = Color(0xFF283342),
    surfaceContainerHigh = Color(0xFF303D50),
    surfaceContainerLow = Color(0xFF19202A),
)

/**
 * Unlike the dark scheme, this one also sets error. Roles not listed keep the lightColorScheme
 * defaults.
 */
private val LightColorScheme = lightColorScheme(
    primary = Color(0xFF136AD6),
    onPrimary = Color.White,
    primaryContainer = Color(0xFFE8F1FF),
    onPrimaryContainer = Color(0xFF16427A),
    background = Color(0xFFF1F4F8),
    onBackground = Color(0xFF192332),
    surface = Color.White,
    onSurface = Color(0xFF192332),
    onSurfaceVariant = Color(0xFF626E7D),
    error = Color(0xFFA33433),
    outline = Color(0xFF738092),
    outlineVariant = Color(0xFFE0E6EE),
    surfaceContainer = Color(0xFFEEF2F7),
    surfaceContainerHigh = Color(0xFFE6ECF4),
    surfaceContainerLow = Color(0xFFF6F8FC),
)
