/*
 * Theme choices held in settings and passed to the app theme.
 */
package com.ralmelin.musicplayer.domain.model

enum class ThemeMode { SYSTEM, LIGHT, DARK, BLACK }
