package com.ralmelin.musicplayer.data.prefs

/**
 * Persisted equalizer + audio-effect state.
 */
data class EqualizerSettings(
    val enabled: Boolean = false,
    val presetIndex: Int = -1,
    val bandLevels: List<Int> = emptyList(),
    val bassBoostStrength: Int = 0,
    val virtualizerStrength: Int = 0,
    val loudnessGainMb: Int = 0
)
