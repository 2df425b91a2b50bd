package com.ralmelin.musicplayer.data.prefs

import com.ralmelin.musicplayer.domain.model.SortOrder
import com.ralmelin.musicplayer.domain.model.ThemeMode

/** Persisted user preferences. */
data class UserSettings(
    val themeMode: ThemeMode = ThemeMode.SYSTEM,
    val dynamicColor: Boolean = true,
    val skipSilence: Boolean = false,
    val resumeOnStart: Boolean = true,
    val pauseOnDisconnect: Boolean = true,
    val minDurationSeconds: Int = 30,
    val excludedFolders: Set<String> = emptySet(),
    val songSort: SortOrder = SortOrder.TITLE,
    val songSortAscending: Boolean = true,
    val albumsAsGrid: Boolean = true,
    val playbackSpeed: Float = 1.0f,
    val equalizer: EqualizerSettings = EqualizerSettings()
)
