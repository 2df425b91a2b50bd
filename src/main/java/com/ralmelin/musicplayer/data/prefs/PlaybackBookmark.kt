package com.ralmelin.musicplayer.data.prefs

/** Remembered playback position. */
data class PlaybackBookmark(
    val songId: Long = -1L,
    val positionMs: Long = 0L,
    val shuffle: Boolean = false,
    val repeatMode: Int = 0
)
