/*
 * Declares the fixed color constants for the app's theme. Theme.kt feeds most of them into the
 * light and dark Material color schemes, and GradientTokens uses the two hero values as gradient
 * stops. Every value is an ARGB literal whose leading byte is FF, so each one is fully opaque.
 */
package com.ralmelin.musicplayer.ui.theme

import androidx.compose.ui.graphics.Color

// Brand seed colors.
val BrandIndigo = Color(0xFF6D5AFF)
val BrandViolet = Color(0xFFA855F7)

// Light scheme.
val LightPrimary = Color(0xFF6D28D9)
val LightOnPrimary = Color(0xFFFFFFFF)
val LightPrimaryContainer = Color(0xFFEAE0FF)
val LightOnPrimaryContainer = Color(0xFF23005C)
val LightSecondary = Color(0xFF5B5680)
val LightOnSecondary = Color(0xFFFFFFFF)
val LightSecondaryContainer = Color(0xFFE5DFFF)
val LightOnSecondaryContainer = Color(0xFF1B1A2C)
val LightTertiary = Color(0xFFB4189A)
val LightOnTertiary = Color(0xFFFFFFFF)
val LightTertiaryContainer = Color(0xFFFFD8ED)
val LightOnTertiaryContainer = Color(0xFF3A0030)
val LightBackground = Color(0xFFFCFBFF)
val LightOnBackground = Color(0xFF1B1B21)
val LightSurface = Color(0xFFFCFBFF)
val LightOnSurface = Color(0xFF1B1B21)
val LightSurfaceVariant = Color(0xFFE5E0F5)
val LightOnSurfaceVariant = Color(0xFF48454F)
val LightOutline = Color(0xFF7A7690)

// Dark scheme.
val DarkPrimary = Color(0xFFB69CFF)
val DarkOnPrimary = Color(0xFF3A0A9E)
val DarkPrimaryContainer = Color(0xFF5A32C9)
val DarkOnPrimaryContainer = Color(0xFFEAE0FF)
val DarkSecondary = Color(0xFFC9C1E8)
val DarkOnSecondary = Color(0xFF312C4E)
val DarkSecondaryContainer = Color(0xFF4A4370)
val DarkOnSecondaryContainer = Color(0xFFE5DFFF)
val DarkTertiary = Color(0xFFFF9DE0)
val DarkOnTertiary = Color(0xFF5C0050)
val DarkTertiaryContainer = Color(0xFF7C1470)
val DarkOnTertiaryContainer = Color(0xFFFFD8ED)
val DarkBackground = Color(0xFF120D22)
val DarkOnBackground = Color(0xFFE7E1F5)
val DarkSurface = Color(0xFF120D22)
val DarkOnSurface = Color(0xFFE7E1F5)
val DarkSurfaceVariant = Color(0xFF473F63)
val DarkOnSurfaceVariant = Color(0xFFCBC3DE)
val DarkOutline = Color(0xFF958EAB)

// Custom design tokens for the hero card gradient.
val HeroGradientStart = Color(0xFF241C4E) // dark indigo for hero card
val HeroGradientEnd = Color(0xFF4A2E8C)
