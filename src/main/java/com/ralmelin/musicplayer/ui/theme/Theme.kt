/*
 * Resolves the app's Material 3 color scheme and wraps content in MaterialTheme. ThemeMode first
 * decides light or dark. Then either the dynamic scheme (API 31+, when enabled) or the fixed
 * LightColors/DarkColors is picked. Finally, BLACK mode overwrites the background roles with black
 * or near-black values. Typography is passed through unchanged.
 */
package com.ralmelin.musicplayer.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import com.ralmelin.musicplayer.domain.model.ThemeMode

/**
 * Roles not named here, such as the error colors and the surfaceContainer family, keep
 * lightColorScheme's defaults.
 */
private val LightColors =
    lightColorScheme(
        primary = LightPrimary,
        onPrimary = LightOnPrimary,
        primaryContainer = LightPrimaryContainer,
        onPrimaryContainer = LightOnPrimaryContainer,
        secondary = LightSecondary,
        onSecondary = LightOnSecondary,
        secondaryContainer = LightSecondaryContainer,
        onSecondaryContainer = LightOnSecondaryContainer,
        tertiary = LightTertiary,
        onTertiary = LightOnTertiary,
        tertiaryContainer = LightTertiaryContainer,
        onTertiaryContainer = LightOnTertiaryContainer,
        background = LightBackground,
        onBackground = LightOnBackground,
        surface = LightSurface,
        onSurface = LightOnSurface,
        surfaceVariant = LightSurfaceVariant,
        onSurfaceVariant = LightOnSurfaceVariant,
        outline = LightOutline,
    )

/**
 * Built once and reused. Unlisted roles fall back to darkColorScheme's defaults.
 */
private val DarkColors =
    darkColorScheme(
        primary = DarkPrimary,
        onPrimary = DarkOnPrimary,
        primaryContainer = DarkPrimaryContainer,
        onPrimaryContainer = DarkOnPrimaryContainer,
        secondary = DarkSecondary,
        onSecondary = DarkOnSecondary,
        secondaryContainer = DarkSecondaryContainer,
        onSecondaryContainer = DarkOnSecondaryContainer,
        tertiary = DarkTertiary,
        onTertiary = DarkOnTertiary,
        tertiaryContainer = DarkTertiaryContainer,
        onTertiaryContainer = DarkOnTertiaryContainer,
        background = DarkBackground,
        onBackground = DarkOnBackground,
        surface = DarkSurface,
        onSurface = DarkOnSurface,
        surfaceVariant = DarkSurfaceVariant,
        onSurfaceVariant = DarkOnSurfaceVariant,
        outline = DarkOutline,
    )

@Composable
fun MusicPlayerTheme(
    themeMode: ThemeMode = ThemeMode.SYSTEM,
    dynamicColor: Boolean = true,
    content: @Composable () -> Unit,
) {
    val systemDark = isSystemInDarkTheme()
    // BLACK counts as dark, so it starts from a dark scheme and differs only through the overrides
    // further down.
    val darkResolved = when (themeMode) {
        ThemeMode.SYSTEM -> systemDark
        ThemeMode.LIGHT -> false
        ThemeMode.DARK, ThemeMode.BLACK -> true
    }
    val context = LocalContext.current
    val base: ColorScheme = when {
        // Dynamic color needs API 31 (S). On older devices dynamicColor is ignored, so, for
        // example, an API 30 device in DARK mode gets DarkColors even with dynamicColor true.
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            if (darkResolved) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }

        darkResolved -> DarkColors
        else -> LightColors
    }
    // The overrides apply on top of either a dynamic or a fixed dark scheme. Only these five roles
    // change, so primary, text and the other surface containers keep the values chosen above.
    val finalScheme = if (themeMode == ThemeMode.BLACK) {
        base.copy(
            background = Color.Black,
            surface = Color.Black,
            surfaceContainerHigh = Color(0xFF101010),
            surfaceContainerLowest = Color(0xFF0A0A0A),
            surfaceDim = Color.Black,
        )
    } else {
        base
    }
    MaterialTheme(
        colorScheme = finalScheme,
        typography = Typography,
        content = content,
    )
}
