/*
 * Builds brushes from the current MaterialTheme color scheme. They must run inside composition,
 * under MusicPlayerTheme, to reflect the app's chosen scheme.
 */
package com.ralmelin.musicplayer.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush

/**
 * Centralized gradient definitions.
 */
object GradientTokens {
    @Composable
    fun heroCardBrush(): Brush {
        val cs = MaterialTheme.colorScheme
        // The diagonal ends at (1000, 1000) pixels. With the default clamp tile mode, anything
        // past that point shows the final tertiary stop flat.
        return Brush.linearGradient(
            colors =
                listOf(
                    HeroGradientStart,
                    HeroGradientEnd,
                    cs.tertiary.copy(alpha = 0.7f),
                ),
            start = Offset(0f, 0f),
            end = Offset(1000f, 1000f),
        )
    }

    @Composable
    fun shufflePillBrush(): Brush {
        val cs = MaterialTheme.colorScheme
        // With no start or end given, the gradient spans the full width of whatever it fills.
        return Brush.horizontalGradient(
            colors = listOf(cs.primary, cs.tertiary),
        )
    }
}
