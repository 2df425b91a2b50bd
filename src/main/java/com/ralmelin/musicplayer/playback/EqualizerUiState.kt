package com.ralmelin.musicplayer.playback

data class EqualizerBand(
    val index: Int,
    val centerFrequencyHz: Int,
)

/** [isAvailable] is false until effects are bound to a session, and when they can't be made. */
data class EqualizerUiState(
    val isAvailable: Boolean = false,
    val enabled: Boolean = false,
    val bands: List<EqualizerBand> = emptyList(),
    val bandLevels: List<Int> = emptyList(),
    val levelRangeMb: IntRange = 0..0,
    val presets: List<String> = emptyList(),
    val presetIndex: Int = -1,
    val bassBoostSupported: Boolean = false,
    val virtualizerSupported: Boolean = false,
    val loudnessSupported: Boolean = false,
    val bassBoostStrength: Int = 0,
    val virtualizerStrength: Int = 0,
    val loudnessGainMb: Int = 0,
)
